/*
 * Wires a JS bridge between a page in an AWebView and the hosting Activity. Each handler is
 * registered once, from the constructor. A handler either acts on the activity (back, finish,
 * dial, start a screen), answers the page through its CallBackFunction, or forwards to the
 * IWebViewState listener. The listener is attached only after construction, so a title-bar request
 * handled before then is dropped. doWebAction goes the other way, calling a page-side handler by
 * name.
 */
package com.jalvivik.ahybrid.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.utils.Kits;

import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.ahybrid.activity.HybridActivity;
import com.jalvivik.ahybrid.webview.AWebView;
import com.jalvivik.ahybrid.webview.IWebViewState;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.math.BigDecimal;
import java.util.Map;

public class BaseAction {
  static final String TGA = "BaseAction";
  /**
   * Stays null until setOnWebViewStateListener is called; AMC_SET_TITLE_BAR checks it before
   * forwarding.
   */
  public IWebViewState iWebViewState;

  public void setOnWebViewStateListener(IWebViewState state) {
    this.iWebViewState = state;
  }

  public Activity mActivity;
  public AWebView mAmcWebView;

  /**
   * Both fields are assigned before init() runs, because every handler registered there reads
   * them; amcWebView must be non-null or registration fails.
   */
  public BaseAction(Activity activity, AWebView amcWebView) {
    this.mActivity = activity;
    this.mAmcWebView = amcWebView;
    init();
  }

  private void init() {
    Log.e(TGA, "----------------initAction------------------");
    // A missing titleBarState defaults to 1, so {"titleBarColor":"#fff"} is forwarded as state 1
    // with that color. The menus value is passed through as raw JSON text for the listener to
    // parse.
    mAmcWebView.registerHandler("AMC_SET_TITLE_BAR", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        JSONObject dataJson = JSON.parseObject(data);
        if (dataJson == null) {
          return;
        }
        Integer titleBarState = dataJson.getInteger("titleBarState");
        if (titleBarState == null) {
          titleBarState = 1;
        }
        if (iWebViewState != null) {
          iWebViewState
              .onSetTitleBar(titleBarState, dataJson.getString("titleBarColor"),
                  dataJson.getString("menus"));
        }
      }
    });
    mAmcWebView.registerHandler("AMC_APP_VERSION", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // Replies synchronously with the app's version name, so the page receives it in its bridge
        // callback.
        function.onCallBack(Kits.Package.getVersionName(mActivity));
      }
    });
    mAmcWebView.registerHandler("AMC_BACK", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // Steps back through the web history first; only when the web view cannot go back does it
        // clear the history and hand the back press to the activity.
        if (mAmcWebView.canGoBack()) {
          mAmcWebView.goBack();
        } else {
          mAmcWebView.clearHistory();
          mActivity.onBackPressed();
        }
      }
    });
    mAmcWebView.registerHandler("AMC_CALL", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // The raw data string becomes the number after "tel:". ACTION_DIAL opens the dialer with
        // the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
      }
    });
    mAmcWebView.registerHandler("AMC_CLOSE_WINDOW", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        mActivity.finish();
      }
    });
    mAmcWebView.registerHandler("AMC_SHOW_TOAST", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        JSONObject dataJson = JSON.parseObject(data);
        if (dataJson == null) {
          return;
        }
        String content = dataJson.getString("content");
        Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
      }
    });
    mAmcWebView.registerHandler("AMC_LOAD_SETTINGS", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        Log.e(TGA, "----------------AMC_LOAD_SETTINGS------------------");
      }
    });
    mAmcWebView.registerHandler("AMC_JUMP_LOCAL", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        Log.e(TGA, "----------------AMC_JUMP_LOCAL------------------");
        JSONObject dataJson = JSON.parseObject(data);
        if (dataJson == null) {
          return;
        }
        // localName is a class name resolved against this app's own package through
        // setClassName(Context, String); a blank name returns without replying.
        String localName = dataJson.getString("localName");
        if (StringUtil.isBlank(localName)) {
          return;
        }
        Intent toActivity = new Intent();
        toActivity.setClassName(mActivity, localName);
        // Only screens the app exports, which any app may open, are the page's to open.
        ActivityInfo activityInfo = toActivity.resolveActivityInfo(mActivity.getPackageManager(), 0);
        if (activityInfo == null || !activityInfo.exported) {
          // When the target cannot be opened, the handler shows a short toast and returns without
          // calling back, so the page gets no reply.
          Toast.makeText(mActivity, "\u6ca1\u6709\u627e\u5230\u9875\u9762", Toast.LENGTH_SHORT).show();
          return;
        }
        // params is read back as JSON text and parsed again; if it is absent or parses to null,
        // the screen is started with no extras.
        JSONObject parasJson = JSON.parseObject(dataJson.getString("params"));
        if (parasJson != null) {
          // Only strings, integers, longs, booleans and decimals are copied, and decimals are
          // converted to double. For example {"id":3,"name":"a","price":1.5} gives an int extra
          // id, a String extra name and a double extra price=1.5. Nested objects and arrays are
          // skipped.
          for (Map.Entry<String, Object> entry : parasJson.entrySet()) {
            if (entry.getValue() instanceof String) {
              toActivity.putExtra(entry.getKey(), (String) entry.getValue());
            }
            if (entry.getValue() instanceof Integer) {
              toActivity.putExtra(entry.getKey(), (Integer) entry.getValue());
            }
            if (entry.getValue() instanceof Long) {
              toActivity.putExtra(entry.getKey(), (Long) entry.getValue());
            }
            if (entry.getValue() instanceof Double || entry.getValue() instanceof BigDecimal) {
              toActivity.putExtra(entry.getKey(), ((Number) entry.getValue()).doubleValue());
            }
            if (entry.getValue() instanceof Boolean) {
              toActivity.putExtra(entry.getKey(), (Boolean) entry.getValue());
            }
          }
        }
        mActivity.startActivity(toActivity);
        // The empty reply tells the page the launch went ahead; it is sent only after
        // startActivity returns.
        function.onCallBack("");
      }
    });
    mAmcWebView.registerHandler("AMC_JUMP_WEB", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // Opens a fresh HybridActivity whose only input is the url extra. A missing url returns
        // before starting anything and without a reply.
        Intent toActivity = new Intent(mActivity, HybridActivity.class);
        JSONObject dataJson = JSON.parseObject(data);
        if (dataJson == null || dataJson.getString("url") == null) {
          return;
        }
        toActivity.putExtra("url", dataJson.getString("url"));
        mActivity.startActivity(toActivity);
        function.onCallBack("");
      }
    });

    mAmcWebView.registerHandler("AMC_REFRESH", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        mAmcWebView.reload();
      }
    });

    mAmcWebView.registerHandler("AMC_SEND_MESSAGE_TO_LOCAL", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // Blank data and payloads with no messageType are ignored. messageType is stripped before
        // posting, so {"messageType":2,"id":7} becomes MessageEvent(2, {"id":7}) on the RxBus.
        if (StringUtil.isBlank(data)) {
          return;
        }
        JSONObject dataJson = JSON.parseObject(data);
        if (!dataJson.containsKey("messageType")) {
          return;
        }
        int messageType = dataJson.getInteger("messageType");
        dataJson.remove("messageType");
        MessageEvent messageEvent = new MessageEvent(messageType, dataJson);
        RxBusImpl.get().post(messageEvent);
        function.onCallBack("");
      }
    });
  }

  /**
   * Invokes the page-side handler actionName with actionData; the page's reply is only logged and
   * never returned to the caller.
   */
  public void doWebAction(String actionName, String actionData) {
    mAmcWebView.callHandler(actionName, actionData, new CallBackFunction() {
      @Override
      public void onCallBack(String s) {
        Log.e(TGA, "----------------actionName------------------");
      }
    });
  }
}
