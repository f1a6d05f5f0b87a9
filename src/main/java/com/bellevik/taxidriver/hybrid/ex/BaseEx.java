/*
 * Base of the bridge tasks: it holds the web view and the page's callback name, and executeTask
 * does nothing until a subclass overrides it.
 */
package com.bellevik.taxidriver.hybrid.ex;

import com.alibaba.fastjson.JSONObject;
import com.jalvivik.ahybrid.webview.AWebView;

public class BaseEx {
    public AWebView webView = null;
    public String callBackFun = null;


    public BaseEx(AWebView webView, String callBackFun) {
        this.webView = webView;
        this.callBackFun = callBackFun;
    }

    public void executeTask(JSONObject dataJobj) {

    }

}
