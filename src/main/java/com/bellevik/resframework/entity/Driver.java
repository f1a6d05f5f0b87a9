package com.bellevik.resframework.entity;

import java.math.BigDecimal;

/**
 * The logged-in driver's profile, read from the login response's userInfo. All fields start null.
 */
public class Driver {
    private String oid;
    private String driverName;
    private String photoId;
    /**
     * Callers truncate it with intValue(), so a profile without a score must not be shown.
     */
    private BigDecimal serviceScore;
    private String carNO;
    private String carName;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public BigDecimal getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(BigDecimal serviceScore) {
        this.serviceScore = serviceScore;
    }

    public String getCarNO() {
        return carNO;
    }

    public void setCarNO(String carNO) {
        this.carNO = carNO;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }
}
