/*
 * Plain holder for one billboard row, filled field by field through its setters. Nothing checks or
 * derives a value, so the strings stay null and orderCount stays 0 until they are set.
 */
package com.bellevik.resframework.entity;

/**
 * One row of the billboard: a driver and the number of orders taken today.
 */
public class DriverStatistics {
    private String photoId;
    private String driverName;
    private String carNO;
    /**
     * A primitive, so a row whose response has no count reads as 0 rather than null.
     */
    private int orderCount;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCarNO() {
        return carNO;
    }

    public void setCarNO(String carNO) {
        this.carNO = carNO;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}
