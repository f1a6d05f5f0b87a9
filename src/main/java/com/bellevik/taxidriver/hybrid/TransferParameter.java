/*
 * Negative int codes passed between an owner and its fragment: HEAD_CHANGE is -1 and QR_SUCCESS is
 * -2.
 */
package com.bellevik.taxidriver.hybrid;

/**
 * 负责owner和fragment之间的参数定义
 */
public class TransferParameter {

    // 换头像
    public static final int HEAD_CHANGE = -1;
    public static final int QR_SUCCESS = -2;
}
