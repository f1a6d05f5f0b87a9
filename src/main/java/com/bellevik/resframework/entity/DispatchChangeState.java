/*
 * Integer codes for dispatch state changes; CANCEL is the only negative one.
 */
package com.bellevik.resframework.entity;

public interface DispatchChangeState {

    //结束
    int FINISH = 0;
    //释放
    int RELEASE = 10;
    //取消
    int CANCEL = -10;
}
