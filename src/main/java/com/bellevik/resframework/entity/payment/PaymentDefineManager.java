/*
 * Works out the effective payment mode for a service at an order state. The state is first moved
 * to the next hook node. The JSON text is parsed into PaymentDefine entries, and getPaymentDefine
 * picks the one for the service. The mode is then narrowed by whether the moved state is one of
 * that entry's payment nodes. The result is -3 when parsing gives null or no entry matches, and
 * otherwise a PaymentType constant.
 */
package com.bellevik.resframework.entity.payment;

import com.alibaba.fastjson.JSON;
import com.bellevik.resframework.entity.ServiceTypes;

import java.util.List;

public class PaymentDefineManager {
    private static final String TAG = PaymentDefineManager.class.getName();

    /**
     * 根据支付定义、节点和服务类型获得当前的支付方式
     * @return -3表示失败，否则表示为PaymentType常量
     */

    public static Integer getPaymentType(String jsonStr, int state,int service) {
        // Each known node maps to the next one: 10→20, 40→50, and 50 wraps to 0. A state of 0
        // stays 0, and a value not in the array, such as 15, is left unchanged.
        int hookNode[] = {0, 10, 20, 30, 40, 50};// 节点
        if(state != 0) {
            for(int i = 0; i < hookNode.length; i++) {
                if(state == hookNode[i]) {
                    if ((i + 1) >= hookNode.length) {
                        state = 0;
                        break;
                    } else {
                        state = hookNode[i + 1];
                        break;
                    }
                }
            }
        }
        List<PaymentDefine> paymentDefineList = JSON.parseArray(jsonStr, PaymentDefine.class);
        if (paymentDefineList == null) {
            return -3;
        }
        PaymentDefine paymentDefine = getPaymentDefine(paymentDefineList,service);
        if (paymentDefine != null) {
            // A mode outside the four cases, such as a stored -1, falls through to the
            // PAYMENT_FOCUS_ONLINE return at the end.
            switch (paymentDefine.getPaymentType()) {
                case PaymentType.PAYMENT_ONLY_OFFLINE:
                    return PaymentType.PAYMENT_ONLY_OFFLINE;
                case PaymentType.PAYMENT_ONLY_ONLINE:
                    // An empty node set means the mode applies at every state. Otherwise the moved
                    // state must be listed; with nodes {30}, state 20 moves to 30 and gives
                    // ONLY_ONLINE, while state 30 moves to 40 and gives UNDEFINE.
                    if (!paymentDefine.getPaymentNodes().isEmpty() && !paymentDefine.getPaymentNodes().contains(state)) {
                        return PaymentType.PAYMENT_UNDEFINE;
                    }
                    return PaymentType.PAYMENT_ONLY_ONLINE;
                case PaymentType.PAYMENT_MIX:
                    if (!paymentDefine.getPaymentNodes().isEmpty() && !paymentDefine.getPaymentNodes().contains(state)) {
                        return PaymentType.PAYMENT_UNDEFINE;
                    }
                    return PaymentType.PAYMENT_MIX;
                case PaymentType.PAYMENT_FOCUS_ONLINE:
                    if (!paymentDefine.getPaymentNodes().isEmpty() && !paymentDefine.getPaymentNodes().contains(state)) {
                        // If the moved state is not a node but comes before one, and the flag is
                        // on, the result falls back to online only. With nodes {40}, state 10
                        // moves to 20, which is below 40, so ONLY_ONLINE is returned; state 40
                        // moves to 50, so UNDEFINE is returned.
                        if (paymentDefine.beforeNodes(state) && paymentDefine.isEnableOnlinePayOfFocus()) {
                            return PaymentType.PAYMENT_ONLY_ONLINE;
                        } else {
                            return PaymentType.PAYMENT_UNDEFINE;
                        }
                    }
                    return PaymentType.PAYMENT_FOCUS_ONLINE;
            }
        } else {
            return -3;
        }
        return PaymentType.PAYMENT_FOCUS_ONLINE;
    }

    /**
     * 获取订单支付方式
     * @param paymentDefineList 支付定义列表
     * @param service 服务类型
     * @return 匹配的支付定义，没有时为默认定义或null
     */
    private static PaymentDefine getPaymentDefine(List<PaymentDefine> paymentDefineList,int service) {
        // The six listed travel services get "travelOrder" plus the service value, freight gets
        // "freightOrder" plus the value, and any other service gets "default".
        String orderType = " ";
        if(service == ServiceTypes.ServiceType.CJC.getValue()){
            orderType="travelOrder" + service;
        }
        else if(service == ServiceTypes.ServiceType.BD.getValue()){
            orderType="travelOrder" + service;
        }
        else if(service == ServiceTypes.ServiceType.SFC.getValue()){
            orderType="travelOrder" + service;
        }
        else if(service == ServiceTypes.ServiceType.DJ.getValue()){
            orderType="travelOrder" + service;
        }
        else if(service == ServiceTypes.ServiceType.CQPC.getValue()){
            orderType="travelOrder" + service;
        }
        else if(service == ServiceTypes.ServiceType.CQCZ.getValue()){
            orderType="travelOrder" + service;
        }
        else if(service == ServiceTypes.ServiceType.CJHY.getValue()){
            orderType = "freightOrder" + service;
        }
        else {
            orderType=PaymentDefine.DEFAULT_ORDER_TYPE;
        }
        PaymentDefine defaultPayment = null;
        // The first exact match wins even if a default entry came earlier. Otherwise the last
        // "default" entry seen is returned, or null if there is none. Null entries are skipped.
        for (PaymentDefine paymentDefine : paymentDefineList) {
            if (paymentDefine != null && paymentDefine.getOrderType().equals(orderType)) {
                return paymentDefine;
            }
            if (paymentDefine != null && paymentDefine.getOrderType().equals(PaymentDefine.DEFAULT_ORDER_TYPE)) {
                defaultPayment = paymentDefine;
            }
        }
        return defaultPayment;
    }
}
