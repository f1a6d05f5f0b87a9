/*
 * Integer order states; FINISH is 0 and REPEALED is the only negative code.
 */
package com.bellevik.resframework.entity;

public interface OrderState {
    /**
     * 订单结束状态(不能作废，不能修改)
     */
    int FINISH=0;
    /**
     * 订单发布状态
     */
    int PUBLISH=10;
    /**
     * 订单派单完成
     */
    int DISPATCHED=20;

    /**
     * 订单作废
     */
    int REPEALED=-10;
}
