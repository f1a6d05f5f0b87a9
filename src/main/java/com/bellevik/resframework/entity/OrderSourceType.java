/*
 * Integer codes for where an order was placed, numbered 1 to 3 with no zero.
 */
package com.bellevik.resframework.entity;

public interface OrderSourceType {
    /**
     * 本系统下单
     */
    public static final int FROM_APP = 1;
    /**
     * 微信
     */
    public static final int FROM_WX = 2;
    /**
     * 平台下单
     */
    public static final int FROM_SYSTEM = 3;
}
