/*
 * Hosts an AWebView page inside a fragment with a top bar and a progress bar, and acts as the
 * IWebViewState listener for the web view client, the chrome client and the BaseAction created in
 * onCreateView. Page events flow from those callbacks into this class. It tracks a coarse page
 * state, drives the progress bar and copies the page title into the top bar. It also adds a close
 * button once history holds more than one entry. The page can reconfigure the top bar through
 * onSetTitleBar, whose JSON menu list becomes one button or a popup menu, and taps go back to the
 * page through the AMC_MENU_CLICK bridge handler.
 */
package com.jalvivik.ahybrid.fragment;

import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.ahybrid.R;
import com.jalvivik.ahybrid.action.BaseAction;
import com.jalvivik.ahybrid.titlebar.TitleBarMenuItem;
import com.jalvivik.ahybrid.webview.AWebChromeClient;
import com.jalvivik.ahybrid.webview.AWebView;
import com.jalvivik.ahybrid.webview.AWebViewClient;
import com.jalvivik.ahybrid.webview.IWebViewState;
import com.jalvivik.awidget.arch.QMUIFragment;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;

public class HybridFragment extends QMUIFragment implements IWebViewState {
    /**
     * Values for currentPageState: START until the first callback, LOADING while the page starts
     * or reports progress, COMPLETE after onPageFinished, and FAILD on an error or a blank url
     * argument.
     */
    private static final int PAGE_STATE_START = 0;
    private static final int PAGE_STATE_LOADING = 1;
    private static final int PAGE_STATE_COMPLETE = 2;
    private static final int PAGE_STATE_FAILD = 3;

    /**
     * Both are assigned in onCreateView, so they are null before the view is created.
     */
    public AWebView mAmcWebView;
    public BaseAction mAmcAction;
    QMUITopBar mTitleBar;
    ProgressBar mProgressBar;


    /**
     * onSetTitleBar shows the top bar only when titleBarVisible equals this value; any other value
     * hides it.
     */
    private static final int TITLEBAR_VISIBLE = 1;
    /**
     * Menu list from the last successful onSetTitleBar; the popup click listener looks clicked ids
     * up here, so it must match the list that filled the popup.
     */
    private List<TitleBarMenuItem> mMenuItems;


    private PopupMenu mActionPopupMenu;
    private Button mMenuButton;
    /**
     * Color string for the top bar, applied in initTitle only when it is not blank.
     */
    private String defaultTitleBarBackgroundColor = null;

    private int currentPageState = PAGE_STATE_START;


    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.activity_hybrid, null);
        mTitleBar = (QMUITopBar) root.findViewById(R.id.hybridTitleBar);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progress);
        mAmcWebView = (AWebView) root.findViewById(R.id.webview);
        // Both clients and the action report back to this fragment, so all page events land in the
        // IWebViewState methods below.
        AWebViewClient webViewClient = new AWebViewClient(mAmcWebView, getActivity());
        webViewClient.setOnWebViewStateListener(this);
        mAmcWebView.setWebViewClient(webViewClient);
        AWebChromeClient webChromeClient = new AWebChromeClient(getActivity());
        webChromeClient.setOnWebViewStateListener(this);
        mAmcWebView.setWebChromeClient(webChromeClient);
        // initHybrid must run before the listener is set because it creates mAmcAction; an
        // override of initHybrid must still assign mAmcAction.
        initHybrid();
        mAmcAction.setOnWebViewStateListener(this);
        // Without arguments nothing is loaded and the state stays START; a blank or missing url
        // marks the page FAILD and skips initTitle, so no back button is added.
        if (getArguments() != null) {
            String url = getArguments().getString("url", "");
            if (StringUtil.isBlank(url)) {
                currentPageState = PAGE_STATE_FAILD;
            } else {
                initTitle();
                mAmcWebView.loadUrl(url);
            }
        }
        return root;
    }


    /**
     * Creates the action bound to this web view; it is called from onCreateView after the web view
     * exists.
     */
    public void initHybrid() {
        mAmcAction = new BaseAction(getActivity(), mAmcWebView);
    }

    private void initTitle() {
        if (!StringUtil.isBlank(defaultTitleBarBackgroundColor)) {
            mTitleBar.setBackgroundColor(Color.parseColor(defaultTitleBarBackgroundColor));
        }
        // The back button walks web history first and leaves the fragment only when none is left.
        mTitleBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // More than one back-forward entry means the user has moved inside the page, so a second
        // way out is offered; after the first page the size is 1 and nothing is added, after one
        // link it is 2 and the button appears.
        if (webView.copyBackForwardList().getSize() > 1) {
            // Keeps the button from being added again on every later page finish.
            if (isShowClose) {
                return;
            }
            Button right = mTitleBar.addRightTextButton("关闭", R.id.hybrid_activity_right_btn);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClick();
                }
            });
            right.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            isShowClose = true;
        }
    }

    /**
     * Any progress report, including 100, sets the state to LOADING; the bar shows below 100 and
     * hides at 100.
     */
    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        //设置加载进度中的状态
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

    /**
     * A menuJson that throws while parsing or yields null leaves the current menu untouched;
     * visibility is still applied first.
     */
    @Override
    public void onSetTitleBar(int titleBarVisible, String titleBarColor, String menuJson) {
        if (titleBarVisible == TITLEBAR_VISIBLE) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }
        StringUtil.isBlank(titleBarColor);
        List<TitleBarMenuItem> menuList = null;
        try {
            menuList = JSON.parseArray(menuJson, TitleBarMenuItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (menuList == null) {
            return;
        }
        initMenus(menuList);
    }

    /**
     * 返回操作
     */
    private void onBackClick() {
        // Goes back inside the web view while history allows; otherwise it clears history and
        // passes the back press to the fragment.
        if (mAmcWebView.canGoBack()) {
            mAmcWebView.goBack();// 返回上一页面
        } else {
            mAmcWebView.clearHistory();
            onBackPressed();
        }
    }

    /**
     * 点击关闭按钮触发
     */
    private void onCloseClick() {
        // Leaves the fragment directly, skipping any web history.
        onBackPressed();
    }

    /**
     * Set once the close button is added and never reset, so each fragment instance adds it at
     * most once.
     */
    boolean isShowClose = false;

    private void initMenus(List<TitleBarMenuItem> menuList) {
        mMenuItems = menuList;
        if (mMenuItems == null) {
            return;
        }
        // Removes the button from the previous call so repeated menu updates do not stack buttons.
        if (mMenuButton != null) {
            ((ViewGroup) mMenuButton.getParent()).removeView(mMenuButton);
        }
        // One item becomes a direct button labelled with its title; zero or several items become a
        // fixed-label button that opens a popup.
        if (mMenuItems.size() == 1) {
            final TitleBarMenuItem menuItem = mMenuItems.get(0);
            Button right = mTitleBar.addRightTextButton(menuItem.getTitle(), R.id.hybrid_activity_right_btn);
            mMenuButton = right;
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClick(menuItem);
                }
            });
        } else {
            Button right = mTitleBar.addRightTextButton("更多", R.id.hybrid_activity_right_btn);
            mMenuButton = right;
            right.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionPopupMenu.show();
                }
            });
            // The popup is anchored to the new button; the click listener above reads
            // mActionPopupMenu only when tapped, after this assignment.
            mActionPopupMenu = new PopupMenu(getContext(), right);
            mActionPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    TitleBarMenuItem menuItem = null;
                    // Maps the popup item back to its TitleBarMenuItem by id; with duplicate ids
                    // the first match wins.
                    for (TitleBarMenuItem newsTitleBarMenuItem : mMenuItems) {
                        if (newsTitleBarMenuItem.getId() == item.getItemId()) {
                            menuItem = newsTitleBarMenuItem;
                            break;
                        }
                    }
                    if (menuItem == null) {
                        return false;
                    }
                    onMenuClick(menuItem);
                    return false;
                }
            });
            for (TitleBarMenuItem newsTitleBarMenuItem : mMenuItems) {
                // Each entry's id becomes the popup item id, which the lookup above relies on.
                mActionPopupMenu.getMenu().add(Menu.NONE, newsTitleBarMenuItem.getId(), Menu.NONE, newsTitleBarMenuItem.getTitle());
            }
        }
    }

    private void onMenuClick(TitleBarMenuItem item) {
        // Sends the whole item, serialized as JSON, to the page handler; the reply is ignored.
        mAmcWebView.callHandler("AMC_MENU_CLICK", JSON.toJSONString(item), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }


}
