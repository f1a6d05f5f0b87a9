// Stand-in for AMap's AMapLocation (AMap's network location cannot run here): a platform Location plus an error code (0 = a fix)
// and, when the client was asked for an address, the address parts that the platform's reverse geocoder (android.location.Geocoder)
// gives for the fix in place of AMap's servers: province = admin area, city = locality, district = sub-locality, address = first
// address line, POI = feature name. The platform geocoder knows no AMap district code (adCode): the address's postal code, also a
// six-digit code of the area, stands in for it. Without a geocoder answer (none on the device, or no address) the parts are null.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** A fix. */
    static final int LOCATION_SUCCESS = 0;
    /** No last known fix from any provider. */
    static final int ERROR_NO_FIX = 4;
    /** The app may not read the device's location. */
    static final int ERROR_NO_PERMISSION = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String locationDetail = "";
    private String adCode, province, city, district, address, poiName;

    /** A fix taken from the platform's location. */
    AMapLocation(Location location) {
        super(location);
    }

    /** A failure: no coordinates, only the code and why. */
    AMapLocation(String provider, int errorCode, String errorInfo, String locationDetail) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationDetail = locationDetail;
    }

    /** The address parts of a platform geocoder's address for this fix (see the top of this file). */
    void setAddress(android.location.Address geocoded) {
        adCode = geocoded.getPostalCode();
        province = geocoded.getAdminArea();
        city = geocoded.getLocality();
        district = geocoded.getSubLocality();
        address = geocoded.getMaxAddressLineIndex() >= 0 ? geocoded.getAddressLine(0) : null;
        poiName = geocoded.getFeatureName();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", errorInfo=" + errorInfo + ", " + super.toString() + "}";
    }
}
