/*
 * Connects HomeFragment's view fields to views found by id in the inflated root and later clears
 * them. The constructor looks up each id with findRequiredViewAsType, which throws if a view is
 * missing or of the wrong type, and assigns it to the matching field. unbind nulls every field and
 * drops the target, so a second unbind throws IllegalStateException.
 */
package com.bellevik.taxidriver.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bellevik.taxidriver.R;
import com.flyco.tablayout.CommonTabLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
    /**
     * Null after unbind, and that null is what marks the bindings as cleared.
     */
    protected T target;

    @UiThread
    public HomeFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
        target.headHomeImg = Utils.findRequiredViewAsType(source, R.id.head_home_img, "field 'headHomeImg'", QMUIRadiusImageView.class);
        target.homeDriverInfoTv = Utils.findRequiredViewAsType(source, R.id.home_driver_info_tv, "field 'homeDriverInfoTv'", TextView.class);
        target.homeDriverCarInfoTv = Utils.findRequiredViewAsType(source, R.id.home_driver_car_info_tv, "field 'homeDriverCarInfoTv'", TextView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", BGARefreshLayout.class);
        target.contentVp = Utils.findRequiredViewAsType(source, R.id.content_vp, "field 'contentVp'", ViewPager.class);
        target.homeTab = Utils.findRequiredViewAsType(source, R.id.home_tab, "field 'homeTab'", CommonTabLayout.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.menu_list, "field 'mListView'", ListView.class);
        target.userNameTv = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userNameTv'", TextView.class);
        target.phoneNumberTv = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberTv'", TextView.class);
        target.headIv = Utils.findRequiredViewAsType(source, R.id.menu_head, "field 'headIv'", QMUIRadiusImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each view field stops the fragment from holding views of a layout that is gone.
        target.mTopBar = null;
        target.headHomeImg = null;
        target.homeDriverInfoTv = null;
        target.homeDriverCarInfoTv = null;
        target.refreshLayout = null;
        target.contentVp = null;
        target.homeTab = null;
        target.mDrawerLayout = null;
        target.mListView = null;
        target.userNameTv = null;
        target.phoneNumberTv = null;
        target.headIv = null;

        this.target = null;
    }
}
