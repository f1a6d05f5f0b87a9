/*
 * Hosts an AWebView that loads the "url" extra and serves as the IWebViewState for the web view
 * client, the chrome client and BaseAction. Page events and bridge requests therefore drive the
 * title bar, progress bar, close button and menu. onCreate attaches both clients and the bridge
 * handlers before loading, so early page events and calls reach this activity. currentPageState
 * records the latest load phase reported through these callbacks.
 */
package com.jalvivik.ahybrid.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.jalvivik.acore.base.ABaseFragmentActivity;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.ahybrid.R;
import com.jalvivik.ahybrid.action.BaseAction;
import com.jalvivik.ahybrid.titlebar.TitleBarMenuItem;
import com.jalvivik.ahybrid.webview.AWebChromeClient;
import com.jalvivik.ahybrid.webview.AWebView;
import com.jalvivik.ahybrid.webview.AWebViewClient;
import com.jalvivik.ahybrid.webview.IWebViewState;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;

public class HybridActivity extends ABaseFragmentActivity implements IWebViewState {

  /**
   * Compared with the titleBarState the page sends; any other value hides the title bar.
   */
  private static final int TITLEBAR_VISIBLE = 1;
  /**
   * Load phases stored in currentPageState: start 0, loading 1, complete 2, failed 3.
   */
  private static final int PAGE_STATE_START = 0;
  private static final int PAGE_STATE_LOADING = 1;
  private static final int PAGE_STATE_COMPLETE = 2;
  private static final int PAGE_STATE_FAILD = 3;

  /**
   * Left null, so initTitle keeps the top bar's own background.
   */
  private String defaultTitleBarBackgroundColor = null;

  private int currentPageState = PAGE_STATE_START;

  ProgressBar mProgressBar;
  QMUITopBar mTitleBar;
  AWebView mAmcWebView;

  private BaseAction mAmcAction;

  /**
   * Guards onPageFinished so the close button is added at most once per activity.
   */
  boolean isShowClose = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_hybrid);
    mTitleBar = (QMUITopBar) findViewById(R.id.hybridTitleBar);
    mProgressBar = (ProgressBar) findViewById(R.id.progress);
    mAmcWebView = (AWebView) findViewById(R.id.webview);
    AWebViewClient amcWebViewClient = new AWebViewClient(mAmcWebView, HybridActivity.this);
    amcWebViewClient.setOnWebViewStateListener(this);
    mAmcWebView.setWebViewClient(amcWebViewClient);
    AWebChromeClient amcWebChromeClient = new AWebChromeClient(HybridActivity.this);
    amcWebChromeClient.setOnWebViewStateListener(this);
    mAmcWebView.setWebChromeClient(amcWebChromeClient);
    // Must run before the next line, which would otherwise dereference a null mAmcAction; it also
    // registers the handlers before any page loads.
    initHybrid();
    mAmcAction.setOnWebViewStateListener(this);
    String loadUrl = getIntent().getStringExtra("url");
    // A blank url marks the page failed and returns before the back button is added or anything is
    // loaded.
    if (StringUtil.isBlank(loadUrl)) {
      currentPageState = PAGE_STATE_FAILD;
      return;
    }
    initTitle();
    mAmcWebView.loadUrl(loadUrl);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void initHybrid() {
    mAmcAction = new BaseAction(HybridActivity.this, mAmcWebView);
  }

  private void initTitle() {
    if (!StringUtil.isBlank(defaultTitleBarBackgroundColor)) {
      mTitleBar.setBackgroundColor(Color.parseColor(defaultTitleBarBackgroundColor));
    }
    // The back arrow follows web history first, through onBackClick.
    mTitleBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackClick();
      }
    });
  }

  @Override
  public void onPageStart(WebView webView, String url) {
    currentPageState = PAGE_STATE_LOADING;
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    currentPageState = PAGE_STATE_COMPLETE;
    // A history size above 1 means the user has navigated inside the web view. The first page's
    // finish (size 1) adds nothing; after a link (size 2), a close button appears that leaves the
    // activity in one tap.
    if (webView.copyBackForwardList().getSize() > 1) {
      if (isShowClose) {
        return;
      }
      mTitleBar.addRightTextButton("\u5173\u95ed", R.id.hybrid_activity_right_btn)
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onCloseClick();
            }
          });
      isShowClose = true;
    }
  }

  @Override
  public void onProgressChanged(WebView webView, int newProgress) {
    // Any progress report marks the page loading again; at 100 the bar is hidden, and any other
    // value shows it.
    currentPageState = PAGE_STATE_LOADING;
    if (mProgressBar != null) {
      mProgressBar.setProgress(newProgress);
      if (newProgress == 100) {
        mProgressBar.setProgress(100);
        mProgressBar.setVisibility(View.GONE);
      } else {
        mProgressBar.setVisibility(View.VISIBLE);
      }
    }
    mProgressBar.setVisibility(View.VISIBLE);
    mProgressBar.setProgress(newProgress);
    if (newProgress == 100) {
      mProgressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPageError(WebView webView, int errorCode) {
    currentPageState = PAGE_STATE_FAILD;
  }

  @Override
  public void onReceivedTitle(WebView webView, String title) {
    mTitleBar.setTitle(title);
  }

  @Override
  public void onSetTitleBar(int titleBarState, String titleBarColor, String menus) {
    // Only state 1 shows the bar; 0 or any other value hides it.
    if (titleBarState == TITLEBAR_VISIBLE) {
      mTitleBar.setVisibility(View.VISIBLE);
    } else {
      mTitleBar.setVisibility(View.GONE);
    }
    if (StringUtil.isBlank(titleBarColor)) {

    }
    // If the menus text fails to parse or parses to null, the current menu button stays as it is.
    List<TitleBarMenuItem> menuItems = null;
    try {
      menuItems = JSON.parseArray(menus, TitleBarMenuItem.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (menuItems == null) {
      return;
    }
    initMenus(menuItems);
  }

  /**
   * Mirrors the page's AMC_BACK handler: it walks web history first and only then backs out of the
   * activity.
   */
  private void onBackClick() {
    if (mAmcWebView.canGoBack()) {
      mAmcWebView.goBack();
    } else {
      mAmcWebView.clearHistory();
      onBackPressed();
    }
  }

  /**
   * Unlike back, close ignores web history and leaves the activity directly.
   */
  private void onCloseClick() {
    onBackPressed();
  }

  /**
   * Shared between initMenus and the popup listener; the listener looks items up in whatever list
   * was stored most recently.
   */
  private List<TitleBarMenuItem> mMenuItems;
  private PopupMenu mActionPopupMenu;
  private Button mMenuButton;

  private void initMenus(List<TitleBarMenuItem> menuItems) {
    mMenuItems = menuItems;
    if (mMenuItems == null) {
      return;
    }
    // Removes the previous menu button so a repeated request replaces it instead of adding
    // another. The new button reuses the id that the close button also uses.
    if (mMenuButton != null) {
      ((ViewGroup) mMenuButton.getParent()).removeView(mMenuButton);
    }
    // Exactly one item becomes a direct button. Any other count, zero included, becomes a "more"
    // button with a popup, which is empty when the list is empty.
    if (mMenuItems.size() == 1) {
      final TitleBarMenuItem menuItem = mMenuItems.get(0);
      mMenuButton = mTitleBar.addRightTextButton(menuItem.getTitle(), R.id.hybrid_activity_right_btn);
      mMenuButton
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onMenuClick(menuItem);
            }
          });
    } else {
      Button moreBtn = mTitleBar.addRightTextButton("\u66f4\u591a", R.id.hybrid_activity_right_btn);
      mMenuButton = moreBtn;
      moreBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mActionPopupMenu.show();
        }
      });
      // The popup is anchored to the more button. Its entries use each TitleBarMenuItem id as the
      // menu item id, and that is how clicks are matched back to items; with duplicate ids, the
      // first match wins.
      mActionPopupMenu = new PopupMenu(HybridActivity.this, moreBtn);
      mActionPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
          TitleBarMenuItem itemBean = null;
          for (TitleBarMenuItem menuBean : mMenuItems) {
            if (menuBean.getId() == menuItem.getItemId()) {
              itemBean = menuBean;
              break;
            }
          }
          if (itemBean == null) {
            return false;
          }
          onMenuClick(itemBean);
          // Returns false whether or not a match was found.
          return false;
        }
      });
      for (TitleBarMenuItem menuBean : mMenuItems) {
        mActionPopupMenu.getMenu().add(Menu.NONE,menuBean.getId(),Menu.NONE,menuBean.getTitle());
      }
    }
  }

  /**
   * Sends the whole clicked item, serialized as JSON, to the page's AMC_MENU_CLICK handler; the
   * page's reply is ignored.
   */
  private void onMenuClick(TitleBarMenuItem menuItem){
    mAmcWebView.callHandler("AMC_MENU_CLICK", JSON.toJSONString(menuItem), new CallBackFunction() {
      @Override
      public void onCallBack(String s) {

      }
    });

  }
}
