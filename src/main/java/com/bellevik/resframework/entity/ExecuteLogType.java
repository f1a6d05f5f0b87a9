/*
 * Execution log codes 0 to 4; ARRIVE_FROM_LOCAL here is 2, while ExecuteState uses 30 for the same
 * name.
 */
package com.bellevik.resframework.entity;

public interface ExecuteLogType {

    /**
     * 结束营运
     */
    int STOP_DRIVING = 0;
    /**
     * 开始营运
     */
    int START_DRIVING = 1;
    /**
     * 确认上车
     */
    int CONFIRM_ON_BOARD = 3;
    /**
     * 抵达出发地
     */
    int ARRIVE_FROM_LOCAL = 2;
    /**
     * 抵达目的地
     */
    int ARRIVE_TO_LOCAL = 4;

}
