/*
 * Hosts a web page in a QMUI fragment with its own title bar, progress bar and JavaScript bridge.
 * onCreateView inflates the layout, installs the web view and chrome clients with this fragment as
 * state listener, registers WebViewAction handlers and loads the url argument. The page then
 * drives the UI through IWebViewState callbacks: load state, progress, title, back button and
 * title-bar menus. A menu tap goes back to the page as an AMC_MENU_CLICK bridge call.
 */
package com.bellevik.taxidriver.hybrid;

import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.bellevik.taxidriver.R;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.ahybrid.action.BaseAction;
import com.jalvivik.ahybrid.titlebar.TitleBarMenuItem;
import com.jalvivik.ahybrid.webview.AWebChromeClient;
import com.jalvivik.ahybrid.webview.AWebView;
import com.jalvivik.ahybrid.webview.AWebViewClient;
import com.jalvivik.ahybrid.webview.IWebViewState;
import com.jalvivik.awidget.arch.QMUIFragment;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;

public class MyHybridFragment2 extends QMUIFragment implements IWebViewState {

    ProgressBar mProgressBar;
    public AWebView mAmcWebView;

    QMUITopBar mTitleBar;

    public BaseAction mAmcAction;

    private PopupMenu mActionPopupMenu;

    /**
     * A color string that Color.parseColor accepts, such as "#FF0000"; null, the starting value,
     * leaves the layout's color.
     */
    private String defaultTitleBarBackgroundColor = null;

    /**
     * onSetTitleBar shows the title bar only when the page passes exactly 1; any other value hides
     * it.
     */
    private static final int TITLEBAR_VISIBLE = 1;

    private static final int PAGE_STATE_START = 0; // 开始加载
    private static final int PAGE_STATE_LOADING = 1; // 加载中
    private static final int PAGE_STATE_COMPLETE = 2; // 加载成功
    private static final int PAGE_STATE_FAILD = 3; // 加载失败

    /**
     * Goes from START to LOADING on page start or progress, to COMPLETE on finish, and to FAILD on
     * an error or a blank url.
     */
    private int currentPageState = PAGE_STATE_START;

    @Override
    protected View onCreateView() {
        final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_hybrid, null);

        mTitleBar = (QMUITopBar) rootView.findViewById(R.id.hybridTitleBar);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        mAmcWebView = (AWebView) rootView.findViewById(R.id.webview);

        // Both clients report to this fragment, so they are set before loadUrl, which makes sure
        // the first callbacks of the page load reach it.
        final AWebViewClient webViewClient = new AWebViewClient(mAmcWebView, getActivity());
        webViewClient.setOnWebViewStateListener(this);
        mAmcWebView.setWebViewClient(webViewClient);

        AWebChromeClient webChromeClient = new AWebChromeClient(getActivity());
        webChromeClient.setOnWebViewStateListener(this);
        mAmcWebView.setWebChromeClient(webChromeClient);

        // config actions
        initHybrid();
        // initHybrid has already run, so the bridge handlers exist when the page's script first
        // calls them; without arguments nothing loads and the state stays START.
        if (getArguments() != null) {
            // start load
            String mTargetUrl = getArguments().getString("url", "");
            // A missing or blank url marks the page as failed and skips both the title setup and
            // loading.
            if (StringUtil.isBlank(mTargetUrl)) {
                currentPageState = PAGE_STATE_FAILD;
            } else {
                initTitle();
                mAmcWebView.loadUrl(mTargetUrl);
            }
        }

        return rootView;
    }

    /**
     * Runs after the web view is found and its clients are set; being public, a subclass can
     * replace it to register a different action.
     */
    public void initHybrid() {
        mAmcAction = new WebViewAction(getActivity(), mAmcWebView);
    }

    private void initTitle() {
        // 标题栏背景色
        if (!StringUtil.isBlank(defaultTitleBarBackgroundColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            mTitleBar.setBackgroundColor(Color.parseColor(defaultTitleBarBackgroundColor));
        }

    }

    @Override
    public void onPageStart(WebView webView, String url) {
        currentPageState = PAGE_STATE_LOADING;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        currentPageState = PAGE_STATE_COMPLETE;
        // The left side is rebuilt on each finished page, so at most one back button shows, and
        // only while the web view has history to go back to.
        mTitleBar.removeAllLeftViews();
        if (webView.canGoBack()) {
            QMUIAlphaImageButton backButton = mTitleBar.addLeftBackImageButton();
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar ends visible below 100 and hidden at 100: a progress of 40 shows it at 40, and
        // 100 hides it.
        currentPageState = PAGE_STATE_LOADING;
        if(mProgressBar != null){
            mProgressBar.setProgress(newProgress);
            if(newProgress == 100){
                mProgressBar.setProgress(100);
                mProgressBar.setVisibility(View.GONE);
            }else{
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
    public void onPageError(WebView view, int errorCode) {
        currentPageState = PAGE_STATE_FAILD;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The page's title replaces the title bar text as soon as the chrome client reports it.
        mTitleBar.setTitle(title);
    }

    @Override
    public void onSetTitleBar(int titleBarVisible, String titleBarColor, String menuItemListString) {
        // The page passes visibility, a color and a JSON array of menu items; an empty or
        // unparsable list string leaves the current menus unchanged.
        if (titleBarVisible == TITLEBAR_VISIBLE) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }

        if (!StringUtil.isBlank(titleBarColor)) {
        } else {
        }

        List<TitleBarMenuItem> menuItems = null;
        try {
            menuItems = JSON.parseArray(menuItemListString, TitleBarMenuItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (menuItems == null) {
            return;
        }
        initMenus(menuItems);
    }

    /**
     * 返回前一页按钮
     */
    private void onBackClick() {
        // 复位
        if(mAmcWebView.canGoBack()){
            // Back steps through web history first; only when none is left is the history cleared
            // and the press passed to QMUIFragment's own back handling.
            mAmcWebView.goBack();
        }else{
            mAmcWebView.clearHistory();
            super.onBackPressed();
        }
    }

    /**
     * 关闭当前页面
     */
    private void onCloseClick() {
        onBackPressed();
    }

    /**
     * The menu items the page sent last; the popup listener looks up clicked ids here, so it reads
     * the newest list.
     */
    private List<TitleBarMenuItem> mMenuItems;

    private void initMenus(List<TitleBarMenuItem> menuItems) {
        mMenuItems = menuItems;
        if (mMenuItems == null) {
            return;
        }
        mTitleBar.removeAllRightViews();    // the menus set before these

        // A single item becomes a text button that fires it directly, and anything else uses a
        // "更多" popup; an empty list takes the popup path too, giving a popup with no entries.
        if (mMenuItems.size() == 1) {
            final TitleBarMenuItem menuItem = mMenuItems.get(0);
            Button button = mTitleBar.addRightTextButton(menuItem.getTitle(), R.id.hybrid_activity_right_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuClick(menuItem);
                }
            });
            return;
        }

        Button button = mTitleBar.addRightTextButton("更多", R.id.hybrid_activity_right_btn);
        button.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActionPopupMenu.show();
            }
        });
        // The popup is built before any tap can reach the button, so show() finds it ready.
        mActionPopupMenu = new PopupMenu(getContext(), button);
        mActionPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                TitleBarMenuItem targetItem = null;
                for (TitleBarMenuItem item : mMenuItems) {
                    // Items are matched by id, so with duplicate ids the first one in the list
                    // wins; returning false either way leaves the click unconsumed.
                    if (item.getId() == menuItem.getItemId()) {
                        targetItem = item;
                        break;
                    }
                }
                if (targetItem == null) {
                    return false;
                }
                onMenuClick(targetItem);
                return false;
            }
        });

        for (TitleBarMenuItem item : mMenuItems) {
            // Each item's id becomes its menu id, which is how onMenuItemClick finds it again;
            // group and order are 0 for all items.
            mActionPopupMenu.getMenu().add(0, item.getId(), 0, item.getTitle());
        }
    }

    private void onMenuClick(final TitleBarMenuItem menuItem) {
        // The tapped item goes to the page's AMC_MENU_CLICK handler as JSON; the reply is ignored.
        mAmcWebView.callHandler("AMC_MENU_CLICK", JSON.toJSONString(menuItem), new CallBackFunction() {
            @Override
            public void onCallBack(String s) {
                // 此处为js中的回调函数
            }
        });
    }
}
