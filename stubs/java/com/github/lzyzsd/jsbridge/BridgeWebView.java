// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge, not served): a WebView whose page and native code call each other's named handlers.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The page talks to native code by loading a bridge URL, which BridgeWebViewClient catches:
 * <ul>
 * <li>{@code yy://call?handler=NAME&data=DATA&callbackId=ID} calls the native handler NAME;
 * its answer goes back to the page's callback ID (no answer is sent when ID is empty);</li>
 * <li>{@code yy://return?callbackId=ID&data=DATA} answers the native call ID.</li>
 * </ul>
 * Values are URL-encoded. Native code reaches the page with evaluateJavascript, calling
 * {@code WebViewJavascriptBridge._handleMessageFromNative(message)} with either
 * {@code {responseId, responseData}} or {@code {handlerName, data, callbackId}}.
 */
public class BridgeWebView extends WebView {

    static final String SCHEME = "yy://";
    private static final String TAG = "BridgeWebView";

    /** The page side of the bridge, put into every page when it has loaded. */
    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "function enc(v){if(v==null){return '';}return encodeURIComponent(typeof v==='string'?v:JSON.stringify(v));}"
            + "function send(url){var f=document.createElement('iframe');f.style.display='none';f.src=url;"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js_'+(++seq);callbacks[id]=cb;}"
            + "send('" + SCHEME + "call?handler='+enc(name)+'&data='+enc(data)+'&callbackId='+enc(id));},"
            + "_handleMessageFromNative:function(m){"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb){cb(m.responseData);}return;}"
            + "var id=m.callbackId;var reply=function(r){if(id){send('" + SCHEME + "return?callbackId='+enc(id)+'&data='+enc(r));}};"
            + "var h=handlers[m.handlerName];if(h){h(m.data,reply);}else{reply('');}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, CallBackFunction> callbacks = new ConcurrentHashMap<>();
    private final AtomicLong nextCallbackId = new AtomicLong();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler; its answer, if the page gives one, goes to responseCallback. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data == null ? JSONObject.NULL : data);
            if (responseCallback != null) {
                String callbackId = "native_" + nextCallbackId.incrementAndGet();
                callbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The message is sent at once, with no queue. A call made before the bridge script is in
        // the page is lost, whereas JsBridge holds such startup messages until the page has
        // loaded.
        sendToPage(message);
    }

    /** Routes a bridge URL; returns false for any other URL. */
    boolean handleBridgeUrl(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        String rest = url.substring(SCHEME.length());
        int query = rest.indexOf('?');
        String kind = query < 0 ? rest : rest.substring(0, query);
        Map<String, String> params = parseQuery(query < 0 ? "" : rest.substring(query + 1));
        final String callbackId = params.get("callbackId");
        String data = params.get("data");
        if ("call".equals(kind)) {
            String handlerName = params.get("handler");
            CallBackFunction reply = new CallBackFunction() {
                @Override
                public void onCallBack(String responseData) {
                    if (callbackId == null || callbackId.isEmpty()) {
                        return;
                    }
                    JSONObject message = new JSONObject();
                    try {
                        message.put("responseId", callbackId);
                        message.put("responseData", responseData == null ? JSONObject.NULL : responseData);
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    sendToPage(message);
                }
            };
            // There is no default handler here. An unknown or missing handler name only logs a
            // warning and answers the page with an empty string.
            BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
            if (handler == null) {
                Log.w(TAG, "no handler registered for " + handlerName);
                reply.onCallBack("");
            } else {
                handler.handler(data, reply);
            }
        } else if ("return".equals(kind)) {
            CallBackFunction callback = callbackId == null ? null : callbacks.remove(callbackId);
            if (callback != null) {
                callback.onCallBack(data);
            }
        } else {
            Log.w(TAG, "unknown bridge url " + url);
        }
        return true;
    }

    /**
     * The page script is built in rather than read from JsBridge's script asset. A page that
     * drives JsBridge's own script and its message-queue URLs will not reach these handlers.
     */
    void injectBridgeScript() {
        evaluate(BRIDGE_SCRIPT);
    }

    private void sendToPage(JSONObject message) {
        evaluate("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");");
    }

    /** WebView calls must run on the main thread; answers may come from any thread. */
    private void evaluate(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
