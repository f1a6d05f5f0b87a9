package com.bellevik.resframework.entity;

/**
 * Ended states are 0 or negative. The other states are positive and go up in steps of 10.
 */
public interface DispatchState {

    //结束
    int FINISH = 0;
    //排班
    int SCHEDULED = 10;
    //释放
    int RELEASE = 20;
    //重新分配
    int REASSIGNMENT = 30;
    //取消
    int CANCEL = -10;
}
