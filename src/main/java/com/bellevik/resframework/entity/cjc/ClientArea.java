/*
 * Describes a chartered-car service area with its region codes, display name, line and area ids, a
 * reverse-geocoded address, a list of candidate addresses, and a coordinate list kept as text in
 * range. upDatePoints parses that text once into LatLonPoint objects, which getPoints then
 * returns. getPoints returns null until upDatePoints has run with a non-blank range. Some setters
 * return this so calls can be chained, and the others return void.
 */
package com.bellevik.resframework.entity.cjc;

import com.amap.api.services.core.LatLonPoint;
import com.jalvivik.acore.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 包车功能：到车区域，到车区域就近。
 */

public class ClientArea {
    private String cityCode;
    private String adCode;
    private String areaCode;
    private String displayName;
    /**
     * Semicolon-separated "lon,lat" pairs, for example "120.1,30.2;120.3,30.2;120.2,30.4", read by
     * upDatePoints.
     */
    private String range;
    private String lineId;
    private Long areaId;
    private ClientAreaAddress regeoAddress;
    private List<ClientAreaAddress> clientAreaAddresses;

    /**
     * Null means not parsed yet, and it stays null while range is blank.
     */
    private List<LatLonPoint> points = null;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public ClientArea setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ClientArea setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getRange() {
        return range;
    }

    public ClientArea setRange(String range) {
        this.range = range;
        return this;
    }

    public String getLineId() {
        return lineId;
    }

    public ClientArea setLineId(String lineId) {
        this.lineId = lineId;
        return this;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public ClientAreaAddress getRegeoAddress() {
        return regeoAddress;
    }

    public ClientArea setRegeoAddress(ClientAreaAddress regeoAddress) {
        this.regeoAddress = regeoAddress;
        return this;
    }

    public List<ClientAreaAddress> getClientAreaAddresses() {
        return clientAreaAddresses;
    }

    public ClientArea setClientAreaAddresses(List<ClientAreaAddress> clientAreaAddresses) {
        this.clientAreaAddresses = clientAreaAddresses;
        return this;
    }

    public List<LatLonPoint> getPoints() {
        return points;
    }

    /**
     * 更新经纬度
     */
    public void upDatePoints() {
        // Parsing runs once, because any non-null list ends the method here. A later setRange does
        // not rebuild points.
        if (StringUtil.isBlank(range) || points != null) return;
        try {
            // The list is created before the format checks, so a rejected range leaves an empty
            // list rather than null, and no later call retries.
            points = new ArrayList<LatLonPoint>();
            String latLon = range;
            String[] totalLatLon = latLon.split(";");
            // At least three entries are required, so "1,2;3,4" with two entries is rejected and
            // points stays empty.
            if (totalLatLon.length < 3) {
                System.out.print("getPoints失败，range数据格式错误");
                return;
            }
            for (String currentLatLon : totalLatLon) {
                String[] floatLatLon = currentLatLon.split(",");
                // An entry without exactly two comma-separated parts, such as "1,2,3", is skipped
                // without notice.
                if (floatLatLon.length == 2) {
                    // The first part is longitude and the second is latitude, while LatLonPoint
                    // takes latitude first, so "120.1,30.2" becomes lat 30.2 and lon 120.1.
                    double lat = Double.valueOf(floatLatLon[1]);
                    double lon = Double.valueOf(floatLatLon[0]);
                    LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
                    points.add(latLonPoint);
                }
            }

        } catch (Exception e) {
            // A non-numeric part makes Double.valueOf throw, and points keeps the pairs that were
            // added before the bad entry.
            System.out.print("getPoints失败，range数据格式错误" + e.getMessage());
        }
    }
}
