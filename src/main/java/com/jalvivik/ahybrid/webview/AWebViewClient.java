/*
 * Bridge web view client that calls super first to keep the bridge's own handling. It then reports
 * page start, finish, title and errors to an optional IWebViewState listener, and passes tel:
 * links to the system as a view intent instead of loading them.
 */
package com.jalvivik.ahybrid.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class AWebViewClient extends BridgeWebViewClient {
    private IWebViewState iWebViewState;
    private Activity mActivity;
    public void setOnWebViewStateListener(IWebViewState isWebViewState){
        this.iWebViewState = isWebViewState;
    }

    /**
     * Without an activity, tel: links are started from the web view's context.
     */
    public AWebViewClient(BridgeWebView webView) {
        super(webView);
    }

    public AWebViewClient(BridgeWebView bridgeWebView, Activity activity) {
        super(bridgeWebView);
        this.mActivity = activity;
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        if(iWebViewState != null){
            iWebViewState.onPageStart(webView,s);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        if(iWebViewState != null){
            iWebViewState.onPageFinished(webView, s);
        }
        // Report the page title once loading has finished
        if(iWebViewState != null){
            iWebViewState.onReceivedTitle(webView,webView.getTitle());
        }
    }

    /**
     * Forwards the WebResourceError code to the listener; getErrorCode is why this form needs API
     * 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError error) {
        super.onReceivedError(webView, webResourceRequest, error);
        if(iWebViewState != null){
            iWebViewState.onPageError(webView,error.getErrorCode());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 处理拨号
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            (mActivity != null ? mActivity : view.getContext()).startActivity(intent);
            // Returning true stops the web view from loading the tel: url itself.
            return true;
        }
        // All other urls go through the bridge client's handling.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
