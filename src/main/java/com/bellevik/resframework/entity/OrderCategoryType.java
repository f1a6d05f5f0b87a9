/*
 * Integer codes for the order category, numbered from 1 with no zero.
 */
package com.bellevik.resframework.entity;

public interface OrderCategoryType {
    /**
     * 客运订单
     */
    int TRAVEL_ORDER = 1;
    /**
     * 货运订单
     */
    int FREIGHT_ORDER = 2;
}
