package com.bellevik.resframework.entity;

/**
 * 阿里状态（jiao易问状态同这三种）
 * TRADE_SUCCESS TRADE_FINISHED TRADE_CLOSED
 * 订单状态 1待付款 ；2已付款，内部重定向，此时状态由待付款 至已付款；3.已关闭，并向原支付账号退款。
 * 只有当订单状态为3.已关闭时，支付状态才可为退款； 订单状态为1.待付款 或者2.已付款时，支付状态可为付款，支付中，支付失败。
 * 支付状态 1 付款 WX_PAY  HJF_PAY   ;2 支付中 WAIT_PAY  ；3 支付失败 PAY_FAILED   ；4 退款  REFUND
 */
public interface PayState {
    /**
     * 支付类型
     * 已付款
     */
    String TRADE_SUCCESS = "TRADE_SUCCESS";

    /**
     * 支付类型
     * 待付款
     */
    String TRADE_WAIT_PAY = "TRADE_WAIT_PAY";


    /**
     * 支付类型
     * 支付失败
     */
    String TRADE_ERROR = "TRADE_ERROR";

    /**
     * 支付类型
     * 订单结束
     */
    String TRADE_FINISHED = "TRADE_FINISHED";

    /**
     * 支付类型
     * 订单退款
     */
    String TRADE_REFUNDED = "TRADE_REFUNDED";

    /**
     * 支付类型
     * 订单冲正
     */
    String TRADE_REVOKED = "TRADE_REVOKED";

    /**
     * 支付类型
     * 订单关闭
     */
    String TRADE_CLOSED = "TRADE_CLOSED";

    /**
     * 支付类型
     * 退款中
     */
    String TRADE_REFUNDING = "TRADE_REFUNDING";


    /**
     * 支付类型
     * 订单退款异常
     */
    String TRADE_REFUNDERROR = "TRADE_REFUNDERROR";


    /**
     * 支付类型
     * 支付处理中
     */
    String PAY_PROCESSING = "PAY_PROCESSING";

}
