/*
 * Integer payment-type codes, with one helper that groups the online channel codes.
 */
package com.bellevik.resframework.entity;

public class PayType {
        /**
         * 线下支付
         */
        public static final int OFFLINE_PAY = 1;

        /**
         * 混合支付
         */
        public static final int MIX_PAY = 2;
        /**
         * 在线支付
         */
        public static final int ONLINE_PAY = 3;

        /**
         * 阿里app支付
         */
        public static final int ALI_APP_PAY=20;
        /**
         * 阿里wap支付
         */
        public static final int ALI_WAP_PAY=21;

        /**
         * 微信app支付
         */
        public static final int WX_APP_PAY=10;

        /**
         * 微信jsapi支付
         */
        public static final int WX_JSAPI_PAY=11;

        //支付类型是否属于在线支付
        public static boolean isOnlinePay(int payType){
        // True only for the four channel codes 10, 11, 20 and 21. The general ONLINE_PAY code 3
        // and MIX_PAY 2 return false, so isOnlinePay(3) is false and isOnlinePay(21) is true.
        return payType == PayType.ALI_APP_PAY || payType == PayType.ALI_WAP_PAY
        || payType == PayType.WX_APP_PAY || payType == PayType.WX_JSAPI_PAY;
        }
}
