/*
 * Builds the driver's home screen once the login response carries user info. It stores the parsed
 * Driver in DriverSettings, fills the header and side drawer from it, starts location upload,
 * loads the server menu for the drawer, and sets up two tabbed pages in a ViewPager. The tab bar
 * and the pager keep each other in step through listeners. One pull-to-refresh layout owned here
 * hands refresh and load-more to whichever page is current. An RxBus subscription made in onCreate
 * reloads the head photo on a head-change message and is dropped in onDestroy.
 */
package com.bellevik.taxidriver.module.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.Driver;
import com.bellevik.resframework.entity.msg.LocalMessage;
import com.bellevik.resframework.utils.CommonUtils;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.widget.auth_menu.LeftMenuAdapter;
import com.bellevik.resframework.widget.auth_menu.MenuEntity;
import com.bellevik.resframework.widget.auth_menu.MenuUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.DriverSettings;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.entity.TabEntity;
import com.bellevik.taxidriver.hybrid.MyHybridFragment;
import com.bellevik.taxidriver.hybrid.TransferParameter;
import com.bellevik.taxidriver.module.billboard.BillboardFragment;
import com.bellevik.taxidriver.module.pwd.ChangePwdFragment;
import com.bellevik.taxidriver.module.task.TaskListFragment;
import com.bellevik.taxidriver.work.UploadDriverLocation;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.utils.Kits;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.arch.QMUIFragment;
import com.jalvivik.awidget.awidget.imageloader.ILFactory;
import com.jalvivik.awidget.awidget.imageloader.ILoader;
import com.jalvivik.awidget.awidget.imageloader.LoadCallback;
import com.blankj.rxbus.RxBus;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Being the delegate of refreshLayout (set in initView) makes the two BGARefreshLayout callbacks
 * below the only entry for pull and load-more gestures.
 */
public class HomeFragment extends QMUIFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Kept so the drawer button's click handler can look up the left menu container long after
     * binding.
     */
    View rootView;
    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are null before that and
     * after unbind, so they may only be touched while a view exists.
     */
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.head_home_img)
    QMUIRadiusImageView headHomeImg;
    @BindView(R.id.menu_head)
    QMUIRadiusImageView headIv;
    @BindView(R.id.user_name)
    TextView userNameTv;
    @BindView(R.id.phone_number)
    TextView phoneNumberTv;
    @BindView(R.id.home_driver_info_tv)
    TextView homeDriverInfoTv;
    @BindView(R.id.home_driver_car_info_tv)
    TextView homeDriverCarInfoTv;
    @BindView(R.id.refresh_layout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.content_vp)
    ViewPager contentVp;
    @BindView(R.id.home_tab)
    CommonTabLayout homeTab;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.menu_list)
    ListView mListView;

    /**
     * Set in initMenus once the menu query finishes; menuItemClick indexes it by list position, so
     * it must be the same list the adapter shows.
     */
    private List<MenuEntity> mLeftMenus;
    List<Fragment> fragmentList = new ArrayList<>();
    /**
     * The tab loop runs over these titles, and the pager adapter uses them as page titles, so
     * index i must match the icon arrays and mFragments at the same index.
     */
    private String[] mTitles = {"行程任务", "车友榜单"};
    private int[] mIconUnselectIds = {
            R.drawable.home_list_normal, R.drawable.home_taxi_car_normal};
    private int[] mIconSelectIds = {
            R.drawable.home_list_active, R.drawable.home_taxi_car_active};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Created in initView with the task list at index 0 and the billboard at index 1, the order
     * the refresh switch and the load-more check rely on.
     */
    private Fragment[] mFragments;

    /**
     * Used to forward refresh gestures; instantiateItem replaces them with the instances the pager
     * actually shows.
     */
    TaskListFragment taskFragment;
    BillboardFragment billboardFragment;

    /**
     * Registering here rather than in onCreateView keeps head-change messages flowing for the
     * whole life of the fragment, not just of its view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBusImpl.get().register(this);
        onReceiveMessage();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super drops the subscription from onCreate so the bus stops calling
        // into a destroyed fragment.
        RxBusImpl.get().unregister(this);
        super.onDestroy();
    }

    @Override
    protected View onCreateView() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        ButterKnife.bind(this, rootView);
        // Everything that reads the driver runs only when there is a login response with user
        // info; otherwise the bound but unfilled layout is returned and no location upload starts.
        if (BaseSettings.getInstance().getLoginResponse() != null &&
                BaseSettings.getInstance().getLoginResponse().getUserInfo() != null) {
            // Must come before initView, which reads name, score, car and photo from the driver
            // stored here.
            DriverSettings.getInstance().setDriver(BaseSettings.getInstance().
                    getLoginResponse().pareUserInfoToObject(Driver.class));
            initView();
            UploadDriverLocation.getInstance().start();
        }
        return rootView;
    }

    private void onReceiveMessage() {
        // The callback reads the driver from DriverSettings and sets the bound image views, so it
        // assumes onCreateView has already stored a driver and bound the views.
        RxBusImpl.get().subscribe(this, new RxBus.Callback<MessageEvent>() {
            @Override
            public void onEvent(MessageEvent event) {
                // Events without an object in data (server messages, local events) are not for here.
                if (!(event.getData() instanceof JSONObject)) {
                    return;
                }
                JSONObject messageData = (JSONObject) event.getData();
                // For HEAD_CHANGE the new photoId is saved on the driver, and when it is not empty
                // the photo at baseUrl + "/" + photoId is loaded into both the drawer head and the
                // home head image. The default head drawable is given for both loader options.
                if (event.getMsgCode() == TransferParameter.HEAD_CHANGE) {
                    DriverSettings.getInstance().getDriver().setPhotoId(messageData.getString("photoId"));
                    if (!StringUtil.IsEmptyOrNullString(DriverSettings.getInstance().getDriver().getPhotoId())) {
                        ILoader.Options options = new ILoader.Options(R.drawable.driver_head_default,
                                R.drawable.driver_head_default);
                        ILFactory.getLoader().loadNet(getContext(), BaseSettings.getInstance().getBaseUrl() + "/" +
                                DriverSettings.getInstance().getDriver().getPhotoId(), options, new LoadCallback() {
                            @Override
                            public void onLoadReady(Drawable drawable) {
                                headIv.setImageDrawable(drawable);
                                headHomeImg.setImageDrawable(drawable);
                            }
                        });
                    }
                }
            }
        });
    }

    private void initView() {
        mTopBar.setTitle(getResources().getString(R.string.app_title));
        // The drawer is locked closed just below, which blocks the swipe gesture but not
        // openDrawer, so this top bar button is how the user opens the menu.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout leftMenu = rootView.findViewById(R.id.left_menu);
                mDrawerLayout.openDrawer(leftMenu);
            }
        });
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        String name = DriverSettings.getInstance().getDriver().getDriverName();
        userNameTv.setText(name);

        // The login user name is shown as a masked phone number that keeps the first three
        // characters and everything from index 7: 13812345678 becomes 138****5678. A name shorter
        // than seven characters makes substring throw.
        String phone = BaseSettings.getInstance().getLoginResponse().getLoginEntity().getUserName();
        phone = phone.substring(0, 3) + "****" + phone.substring(7);
        phoneNumberTv.setText(phone);

        if (!StringUtil.IsEmptyOrNullString(DriverSettings.getInstance().getDriver().getPhotoId())) {
            ILoader.Options options = new ILoader.Options(R.drawable.driver_head_default,
                    R.drawable.driver_head_default);
            ILFactory.getLoader().loadNet(getContext(), BaseSettings.getInstance().getBaseUrl() + "/" +
                    DriverSettings.getInstance().getDriver().getPhotoId(), options, new LoadCallback() {
                @Override
                public void onLoadReady(Drawable drawable) {
                    headIv.setImageDrawable(drawable);
                    headHomeImg.setImageDrawable(drawable);
                }
            });
        }
        // intValue drops the fraction, so a score of 4.8 shows as 4; getServiceScore must not
        // return null here.
        homeDriverInfoTv.setText(DriverSettings.getInstance().getDriver().getDriverName() + "." +
                DriverSettings.getInstance().getDriver().getServiceScore().intValue() + "分");
        homeDriverCarInfoTv.setText(DriverSettings.getInstance().getDriver().getCarNO() + " " +
                DriverSettings.getInstance().getDriver().getCarName());

        // The menu query is started before the pager is built, and the drawer list is filled later
        // from its callback.
        queryMenus();
        // New page instances are made on every view build; if the child manager restored pages,
        // instantiateItem swaps the references below for those.
        mFragments = new Fragment[2];
        taskFragment = new TaskListFragment();
        mFragments[0] = taskFragment;
        billboardFragment = new BillboardFragment();
        mFragments[1] = billboardFragment;

        // The loop is bounded by mTitles, so each icon array needs at least as many entries. A view
        // built again starts from no tabs.
        mTabEntities.clear();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        homeTab.setTabData(mTabEntities);
        // The child fragment manager scopes the pages to this fragment, so they are kept and
        // restored together with it.
        contentVp.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // This tab listener and the page listener below drive each other: tapping a tab moves the
        // pager, and swiping the pager moves the tab highlight.
        homeTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                contentVp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        contentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                homeTab.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        contentVp.setCurrentItem(0);

        // 设置下拉刷新和上拉加载更多的风格
        refreshLayout.setDelegate(this);
        // The second argument, true, turns on the load-more footer that leads to
        // onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), true));
    }

    private void queryMenus() {
        // Only the completion callback hides this dialog, so it stays up until MenuUtil reports
        // that the menus are loaded.
        LoadingMini.getInstance().showLoading("正在加载数据...");
        MenuUtil.queryMenus(getContext(), "rideEasyTaxiDriver_v_1_0",
                Kits.Package.getVersionName(getContext()), new MenuUtil.LoadMenusFinishedInterface() {
                    @Override
                    public void loadMenusFinished() {
                        LoadingMini.getInstance().hideLoading();
                        initMenus();
                    }
                });
    }

    private void initMenus() {
        // Reads the LEFT_MENU entries only after the query has reported completion, so the drawer
        // shows the fresh menu.
        mLeftMenus = MenuUtil.getMenusByCode(getContext(), MenuEntity.LEFT_MENU);
        mListView.setAdapter(new LeftMenuAdapter(getActivity(), mLeftMenus));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                menuItemClick(position);
            }
        });
    }

    /**
     * Dispatches a drawer item by its urlTarget. pwd opens ChangePwdFragment, logout posts LOGOUT
     * on RxBus, and local_web and web open MyHybridFragment. Each action is skipped on a fast
     * double click.
     */
    private void menuItemClick(int position) {
        // A menu item without a version, or one newer than the app, is not supported
        if (StringUtil.IsEmptyOrNullString(mLeftMenus.get(position).getVersion()) ||
                Kits.Package.versionComparison(mLeftMenus.get(position).getVersion(),
                        Kits.Package.getVersionName(getContext())) > 0) {
            ToastUtil.show(getContext(), "当前版本已经不支持该功能，请及时更新程序！");
            return;
        }
        if (mLeftMenus.get(position).getUrlTarget().equals("pwd")) {
            if (!CommonUtils.isFastDoubleClick()) {
                startFragment(new ChangePwdFragment());
            }
        } else if (mLeftMenus.get(position).getUrlTarget().equals("local")) {
        } else if (mLeftMenus.get(position).getUrlTarget().equals("logout")) {
            // 退出登录。
            if (!CommonUtils.isFastDoubleClick()) {
                RxBusImpl.get().post(new MessageEvent(LocalMessage.LOGOUT));
            }
        } else if (mLeftMenus.get(position).getUrlTarget().equals("setting") ||
                mLeftMenus.get(position).getUrlTarget().equals("share")) {
        } else if (mLeftMenus.get(position).getUrlTarget().equals("local_web")) {
            // 转入本地HTML页面
            if (!CommonUtils.isFastDoubleClick()) {
                jumpWeb("file:///android_asset" + mLeftMenus.get(position).getUrl().trim());
            }
        } else if (mLeftMenus.get(position).getUrlTarget().equals("web")) {
            if (!CommonUtils.isFastDoubleClick()) {
                // An absolute http or https url is used as given, and any other url is treated as
                // a path on the domain url, so "/news" becomes domainUrl + "/news".
                if (mLeftMenus.get(position).getUrl().startsWith("http://") ||
                        mLeftMenus.get(position).getUrl().startsWith("https://")) {
                    jumpWeb(mLeftMenus.get(position).getUrl().trim());
                } else {
                    jumpWeb(BaseSettings.getInstance().getDomainUrl() + mLeftMenus.get(position).getUrl().trim());
                }
            }
        }
    }

    private void jumpWeb(String url) {
        // MyHybridFragment receives the address under the "url" argument key.
        MyHybridFragment hybridFragment = new MyHybridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        hybridFragment.setArguments(bundle);
        startFragment(hybridFragment);
    }

    /**
     * Serves the instances in mFragments, so the page count and order follow that array.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page that the child fragment manager restored (the fragment was recreated) is used
            // in place of the new one, so the refresh goes to the page shown.
            Object page = super.instantiateItem(container, position);
            if (page instanceof TaskListFragment) {
                taskFragment = (TaskListFragment) page;
            } else if (page instanceof BillboardFragment) {
                billboardFragment = (BillboardFragment) page;
            }
            return page;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Forwards the pull to the page at the current index, and the cases follow the order of
        // mFragments, so reordering pages means changing these cases.
        switch (contentVp.getCurrentItem()) {
            case 0:
                taskFragment.onBGARefreshLayoutBeginRefreshing(refreshLayout);
                break;
            case 1:
                billboardFragment.onBGARefreshLayoutBeginRefreshing(refreshLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load more is passed on to the task list (index 0), which asks for the next page. Elsewhere
        // false tells BGARefreshLayout that no load-more is in progress.
        return contentVp.getCurrentItem() == 0 && taskFragment.onBGARefreshLayoutBeginLoadingMore(refreshLayout);
    }

    public void endRefreshing() {
        // The layout stays in its refreshing state until this is called after a refresh has been
        // handed to a page.
        refreshLayout.endRefreshing();
    }

    public void endLoadingMore() {
        refreshLayout.endLoadingMore();
    }

    public BGARefreshLayout getRefreshLayout() {
        return refreshLayout;
    }
}
