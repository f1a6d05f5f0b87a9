/*
 * Integer codes for driving-record states; RELEASE is 20 here but 10 in DispatchChangeState, so
 * the codes are not interchangeable.
 */
package com.bellevik.resframework.entity;

public interface DrivingRecordState {
    /**
     * 排班
     */
    int SCHEDULED = 10;
    /**
     * 释放
     */
    int DISABLE = 30;
    /**
     * 结束
     */
    int OVER = 0;
    /**
     * 取消
     */
    int CANCEL = -10;
    /**
     * 发车
     */
    int RELEASE = 20;

}
