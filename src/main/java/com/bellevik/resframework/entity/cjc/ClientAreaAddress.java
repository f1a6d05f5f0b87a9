/*
 * Describes one address point with coordinates, name, district and a type code. It also holds a
 * list of nearby addresses of the same class, so addresses can nest into a tree. All setters
 * except setNearbyAddresses return this for chaining.
 */
package com.bellevik.resframework.entity.cjc;

import java.util.List;

/**
 * 包车功能：服务地址位置。
 */
public class ClientAreaAddress {
    /**
     * lng and lat are boxed Doubles, so they are null until set, and unboxing them before that
     * throws.
     */
    private Double lng;
    private Double lat;
    private String name;
    private String district;
    /**
     * A primitive int, so it defaults to 0, which matches ClientAreaAddressType.NONE.
     */
    private int type;
    private List<ClientAreaAddress> nearbyAddresses;

    public ClientAreaAddress() {
    }


    public String getName() {
        return name;
    }

    public ClientAreaAddress setName(String name) {
        this.name = name;
        return this;
    }

    public Double getLng() {
        return lng;
    }

    public ClientAreaAddress setLng(Double lng) {
        this.lng = lng;
        return this;
    }

    public Double getLat() {
        return lat;
    }

    public ClientAreaAddress setLat(Double lat) {
        this.lat = lat;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public ClientAreaAddress setDistrict(String district) {
        this.district = district;
        return this;
    }

    public int getType() {
        return type;
    }

    public ClientAreaAddress setType(int type) {
        this.type = type;
        return this;
    }

    public List<ClientAreaAddress> getNearbyAddresses() {
        return nearbyAddresses;
    }

    public void setNearbyAddresses(List<ClientAreaAddress> nearbyAddresses) {
        this.nearbyAddresses = nearbyAddresses;
    }
}
