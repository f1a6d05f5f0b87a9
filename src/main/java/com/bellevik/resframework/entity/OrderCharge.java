/*
 * Mutable holder for an order's charge figures and coupon details, with one getter and setter per
 * field and no computation between the amounts.
 */
package com.bellevik.resframework.entity;

public class OrderCharge {

    private String orderId;
    private String serviceType;
    /**
     * The three charges are boxed Float, so each is null until set; unboxing a null into a float
     * throws NullPointerException.
     */
    private Float standardCharge;
    private Float originalCharge;
    private Float discountCharge;
    /**
     * Coupon ids are held as one String; nothing here splits or checks it.
     */
    private String couponCodeIds;
    private String remark;
    private String couponDesc;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Returns null, not 0, when no standard charge has been set; the other two charge getters
     * behave the same way.
     */
    public Float getStandardCharge() {
        return standardCharge;
    }

    public void setStandardCharge(Float standardCharge) {
        this.standardCharge = standardCharge;
    }

    public Float getOriginalCharge() {
        return originalCharge;
    }

    public void setOriginalCharge(Float originalCharge) {
        this.originalCharge = originalCharge;
    }

    public Float getDiscountCharge() {
        return discountCharge;
    }

    public void setDiscountCharge(Float discountCharge) {
        this.discountCharge = discountCharge;
    }

    public String getCouponCodeIds() {
        return couponCodeIds;
    }

    public void setCouponCodeIds(String couponCodeIds) {
        this.couponCodeIds = couponCodeIds;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }
}
