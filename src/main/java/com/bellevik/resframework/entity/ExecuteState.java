package com.bellevik.resframework.entity;

/**
 * Steps go up by 10 from 20. DISPATCHED uses the same value, 20, as OrderState.DISPATCHED.
 */
public interface ExecuteState {
    /**
     * 订单派单完成
     * 订单派单时生成
     */
    int DISPATCHED = 20;
    /**
     * 订单抵达开始地点
     * 司机点击抵达开始地点按钮时生成
     */
    int ARRIVE_FROM_LOCAL = 30;
    /**
     * 订单确认接乘客
     * 司机点击确认接乘客按钮时生成
     */
    int CONFIRM_ON_BOARD = 40;
    /**
     * 订单抵达目的地
     * 司机点击抵达目的地按钮时生成
     */
    int  ARRIVE_TO_LOCAL = 50;

}
