/*
 * Holds the payment rule for one order type: a PaymentType mode that defaults to offline only, a
 * set of hook nodes where payment applies, the order type key, and a flag for online payment on
 * focus segments. PaymentDefineManager builds these from a JSON array and picks one by order type.
 * beforeNodes reports whether a node comes before some configured node without being one itself.
 */
package com.bellevik.resframework.entity.payment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 每种service约定每种订单从hook哪些节点需要支付
 */

public class PaymentDefine {

    /**
     * The order type of the fallback entry that PaymentDefineManager uses when no exact match
     * exists.
     */
    public final static String DEFAULT_ORDER_TYPE = "default";


    /**
     * 支付方式 0仅限线下，1PC混合支付，2仅限在线，3重点路段在线支付
     */
    private int paymentType = PaymentType.PAYMENT_ONLY_OFFLINE;



    /**
     * 支付节点
     */
    private Set<Integer> paymentNodes;


    /**
     * 订单类型
     */
    private String orderType = "";


    /**
     * 是否允许重点路段在线支付
     */
    private boolean enableOnlinePayOfFocus = true;


    public PaymentDefine() {
        // The set starts empty so that beforeNodes and PaymentDefineManager can call contains and
        // iterator on it; it must not be replaced with null.
        this.paymentNodes = new HashSet<>();
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public Set<Integer> getPaymentNodes() {
        return paymentNodes;
    }

    public void setPaymentNodes(Set<Integer> paymentNodes) {
        this.paymentNodes = paymentNodes;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public boolean isEnableOnlinePayOfFocus() {
        return enableOnlinePayOfFocus;
    }

    public void setEnableOnlinePayOfFocus(boolean enableOnlinePayOfFocus) {
        this.enableOnlinePayOfFocus = enableOnlinePayOfFocus;
    }

    /**
     * 判断当前是否为HOOK点，在节点之前
     *
     * @param node HOOK点
     * @return true为支付
     */
    public boolean beforeNodes(int node) {
        // A node that is itself a payment node gives false.
        if (paymentNodes.contains(node)) {
            return false;
        } else {
            Iterator<Integer> iterator =  paymentNodes.iterator();
            while (iterator.hasNext()) {
                int currentNode = iterator.next();
                // Returns true once any configured node is greater than a positive node. With
                // nodes {30,50}: 20 gives true, 30 gives false because it is contained, and 60 and
                // 0 give false.
                if (node < currentNode && node > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
