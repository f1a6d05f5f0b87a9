/*
 * Integer payment-mode codes: 0–3 are the modes stored in PaymentDefine, and -1 and -2 are
 * negative results, with -1 returned when no mode applies at a node.
 */
package com.bellevik.resframework.entity.payment;

/**
 * 订单必须为支付结果，常量
 */

public interface PaymentType {

    //涉及支付按钮不在本定义范围内
    int PAYMENT_ONLY_OFFLINE = 0;        // 仅限线下
    int PAYMENT_MIX = 1;                 // PC混合
    int PAYMENT_ONLY_ONLINE = 2;         // 仅限在线
    int PAYMENT_FOCUS_ONLINE = 3;        // 重点路段在线支付
    /**
     * 未定义，导致无法支付
     */
    int PAYMENT_UNDEFINE = -1;
    int PAYMENT_DO_NOTHING = -2;         // 执行完关闭
}
