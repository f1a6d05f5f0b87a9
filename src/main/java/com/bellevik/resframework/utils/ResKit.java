/*
 * Maps payment state codes to Chinese display labels. TRADE_SUCCESS and TRADE_FINISHED both read
 * as paid, and null or any unlisted state gives an empty string.
 */
package com.bellevik.resframework.utils;

public class ResKit {
    /**
     * 格式化支付状态
     */
    public static String formatePayState(String payState){
        if(payState == null)
            return "";
        if(payState.equals("TRADE_SUCCESS") || payState.equals("TRADE_FINISHED"))
            return "支付成功";
        else if(payState.equals("TRADE_WAIT_PAY"))
            return "等待支付";
        else if(payState.equals("PAY_PROCESSING"))
            return "正在支付";
        else if(payState.equals("TRADE_CLOSED"))
            return "支付关闭";
        return "";
    }
}
