/*
 * Bridge web view that sets itself up in every constructor. Debugging follows the app's debuggable
 * flag. File and content access, DOM storage, and a database and app cache under a hybrid cache
 * folder are enabled, and a suffix is appended to the user agent. It also handles the back key by
 * stepping back through page history, and it consumes long presses.
 */
package com.jalvivik.ahybrid.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvivik.ahybrid.AHybridConfig;
import com.jalvivik.ahybrid.AHybridUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class AWebView extends BridgeWebView {

    /**
     * Context from construction, read by initWebView for app info and the cache path.
     */
    Context mContext;

    public AWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWebView();
    }

    public AWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initWebView();
    }

    public AWebView(Context context) {
        super(context);
        mContext = context;
        initWebView();
    }

    public void initWebView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is on only when the app is debuggable; this API
            // needs KitKat.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        WebSettings webSettings = getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 处理返回键
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // On any key down with no history to go back to, history is cleared before the
                    // back check.
                    if (!canGoBack()) {
                        clearHistory();
                    }
                    // Back is consumed only when there is a page to return to; otherwise false
                    // lets the host handle the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                        goBack();
                        // WebView中一直有页面可以返回，所以拦截了返回按钮
                        return true;
                    }
                }
                // 按下的不是返回键，会调用系统的方法
                return false;
            }
        });
        // Appends to the default agent instead of replacing it, so pages can recognize this
        // container by the suffix.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + AHybridConfig.AMC_USER_AGENT);
        // Returning true consumes the long press, so the web view's own long-press handling does
        // not run.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });


        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);

        // The database and the app cache share one path from AHybridUtil.
        String databaseDirPath = AHybridUtil.getCacheDir();
        String databasePath = AHybridUtil.getHybridCacheDir(mContext, databaseDirPath);
        getSettings().setDatabasePath(databasePath);
        getSettings().setAppCachePath(databasePath);
        getSettings().setAppCacheEnabled(true);
    }

}
