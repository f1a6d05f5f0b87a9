/*
 * Integer codes choosing how an order's charge is computed, 1 or 2.
 */
package com.bellevik.resframework.entity;

public interface OrderChargeType {

    /**
     * 业务产品计算
     */
    public static final int TABEL_CHARGE = 1;
    /**
     * 平台计算(走价格引擎)
     */
    public static final int SYS_CHARGE = 2;
}
