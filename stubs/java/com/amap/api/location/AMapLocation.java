// Stand-in for AMap's AMapLocation (AMap's network location cannot run here): a platform Location plus an error code (0 = a fix); no reverse geocoding, so the address parts are null.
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
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getAddress() {
        return null;
    }

    public String getPoiName() {
        return null;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", errorInfo=" + errorInfo + ", " + super.toString() + "}";
    }
}
