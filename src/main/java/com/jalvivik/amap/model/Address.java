/*
 * Plain data holder for one located address. It has eleven private fields, each with a getter and
 * setter that pass values through unchanged. No value is checked or derived.
 */
package com.jalvivik.amap.model;

/**
 * The last located address: administrative parts, street address and POI from the location
 * fix, with the fix's speed, accuracy and coordinates. Cached and handed to web pages as JSON.
 */
public class Address {
    /**
     * String fields stay null until set, and their getters return null as is.
     */
    private String adCode;
    private String city;
    private String cityCode;
    private String district;
    private String province;
    private String address;
    private String poiName;
    /**
     * Numeric fields default to 0 when never set, so an unset speed reads the same as a fix at
     * rest.
     */
    private float speed;
    private float accuracy;
    /**
     * An unset position reads as latitude 0.0 and longitude 0.0, which cannot be told apart from a
     * real point there.
     */
    private double latitude;
    private double longitude;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    /** Metres per second. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Metres. */
    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The setter stores any double as given, with no range check on the latitude value.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The longitude setter likewise keeps any value, including NaN, without checking it.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
