package com.bellevik.taxidriver.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.widget.auth_menu.MenuEntity;
import com.bellevik.resframework.widget.auth_menu.MenuUtil;
import com.bellevik.taxidriver.R;
import com.jalvivik.ahybrid.webview.AWebView;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AppHost;

/**
 * The web engine's and the page script's part, which Robolectric's WebView does not play: the page is
 * fetched from the stub server and its load reported to the web view's clients; the page's script calls
 * a native handler by handing the bridge URL to the web view's client, as JsBridge's script does.
 */
final class WebPage {
    private static int callbackId;

    private WebPage() {
    }

    /** Taps the home drawer's menu entry of that name; returns the web view of the page it opened. */
    static AWebView openFromDrawer(final Activity home, String name) {
        assertTrue(AppHost.await(() -> ((ListView) home.findViewById(R.id.menu_list)).getAdapter() != null, 10000));
        List<MenuEntity> menus = MenuUtil.getMenusByCode(home, MenuEntity.LEFT_MENU);
        // A tap within 500 ms of the last one taken is refused as a double click: the driver taps again.
        for (int tap = 0; tap < 2 && home.findViewById(R.id.webview) == null; tap++) {
            for (int i = 0; i < menus.size(); i++) {
                if (name.equals(menus.get(i).getName())) {
                    ((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, i, i);
                }
            }
            AppHost.run(600);
        }
        shadowOf(home).clearNextStartedActivities();
        return home.findViewById(R.id.webview);
    }

    /** Fetches the web view's URL from the stub server and starts showing it: progress 40, its title; returns the HTML. */
    static String load(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        String html;
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.find() ? title.group(1) : url);
        shadowOf(webView).pushEntryToHistory(url);
        return html;
    }

    /** Ends the load: progress 100, then the page finished (its getTitle is the URL under Robolectric). */
    static void finish(WebView webView) {
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    /** The page calls a native handler; returns the last script the app then ran in the page. */
    static String call(WebView webView, String handler, String data) throws Exception {
        String url = "yy://call?handler=" + handler + "&data=" + (data == null ? "" : URLEncoder.encode(data, "UTF-8"))
                + "&callbackId=js_" + (++callbackId);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        AppHost.run(100);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The message in a script the app ran in the page: WebViewJavascriptBridge._handleMessageFromNative(message); */
    static JSONObject message(String script) {
        return JSONObject.parseObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    /** A native handler's answer to the page, read off that script. */
    static String answer(String script) {
        return message(script).getString("responseData");
    }

    /** The one view under root with that text (a button's) or, for "back", content description. */
    static View button(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, "back".equals(text) ? View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION : View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }
}
