/*
 * Registers three JavaScript bridge handlers on the web view when constructed: image upload,
 * starting a single location request, and reading the last located address. AMC_GET_LOCATION only
 * reads what CFLocation last stored, so it returns an empty string until a location, such as one
 * started through AMC_START_LOCATION, has produced an address.
 */
package com.bellevik.taxidriver.hybrid;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bellevik.taxidriver.hybrid.ex.UploadImgEx;
import com.jalvivik.ahybrid.action.BaseAction;
import com.jalvivik.ahybrid.webview.AWebView;
import com.jalvivik.amap.CFLocation;
import com.jalvivik.amap.model.Address;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class WebViewAction extends BaseAction {
    private static final String TAG = WebViewAction.class.getName();

    public WebViewAction(Activity mContext, AWebView mAmcWebView) {
        super(mContext, mAmcWebView);
        mAmcWebView.registerHandler("AMC_UPLOAD_IMG", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "----------------AMC_UPLOAD_IMG------------------");
                // data must be a JSON object with callHandlerName and uploadUrl; the bridge
                // callback function is not called here, so UploadImgEx gets callHandlerName to
                // answer the page.
                String callHandlerName = JSON.parseObject(data).getString("callHandlerName");
                String uploadUrl = JSON.parseObject(data).getString("uploadUrl");
                UploadImgEx uploadImgEx = new UploadImgEx(mAmcWebView, uploadUrl, callHandlerName);
                uploadImgEx.checkPermissionsShow();
            }
        });

        mAmcWebView.registerHandler("AMC_START_LOCATION", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Starts a location request without answering the page; the bridge callback is not
                // called.
                CFLocation.getInstance().locationOnceWithAddress();
            }
        });

        mAmcWebView.registerHandler("AMC_GET_LOCATION", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // An empty string means no address yet; otherwise the last known latitude and
                // longitude are written into CFLocation's shared Address object itself before it
                // is sent back as JSON.
                if (CFLocation.getInstance().getLastAddress() == null) {
                    function.onCallBack("");
                } else {
                    Address LastAddress = CFLocation.getInstance().getLastAddress();
                    LastAddress.setLatitude(CFLocation.getInstance().getLastKnownLatLng().latitude);
                    LastAddress.setLongitude(CFLocation.getInstance().getLastKnownLatLng().longitude);
                    function.onCallBack(JSON.toJSONString(LastAddress));
                }
            }
        });
    }
}
