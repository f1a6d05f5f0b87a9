/*
 * Page start, finish, progress, error, title and top bar events that the web view clients report
 * to the hosting screen.
 */
package com.jalvivik.ahybrid.webview;

import android.webkit.WebView;

public interface IWebViewState {
    void onPageStart(WebView webView,String url);
    void onPageFinished(WebView webView,String url);
    void onProgressChanged(WebView webView, int newProgress);
    void onPageError(WebView webView, int errorCode);
    void onReceivedTitle(WebView webView, String title);
    void onSetTitleBar(final int titleBarVisible, final String titleBarColor, final String menuJson);
}
