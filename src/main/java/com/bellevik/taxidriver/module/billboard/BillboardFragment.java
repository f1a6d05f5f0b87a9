/*
 * Shows today's driver ranking inside HomeFragment. initView wires the RecyclerView and adapter,
 * gets a fragment-scoped BillboardViewModel, observes its LiveData, then shows a loading indicator
 * and starts the first fetch; pull-to-refresh runs the same fetch. Each list update, with data or
 * empty, hides the indicator, ends the parent's refresh and replaces the adapter data.
 */
package com.bellevik.taxidriver.module.billboard;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bellevik.resframework.entity.DriverStatistics;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.module.home.HomeFragment;
import com.jalvivik.acore.base.ABaseFragment;

import java.util.List;

public class BillboardFragment extends ABaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    View rootView;
    BillboardViewModel billboardViewModel;
    @BindView(R.id.billboard_rv)
    RecyclerView billboardRv;

    private ItemBillboardAdapter adapter;

    public BillboardFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so initView and the observer
        // registration run once; a reused view must first be detached from its old parent before
        // it is returned again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_billboard, null);
            ButterKnife.bind(this, rootView);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initView() {
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        billboardRv.setLayoutManager(linearLayoutManager);

        adapter = new ItemBillboardAdapter(billboardRv);
        billboardRv.setAdapter(adapter);
        billboardViewModel = ViewModelProviders.of(this).get(BillboardViewModel.class);
        // The fragment is the lifecycle owner, so the observer stays registered until the fragment
        // is destroyed.
        billboardViewModel.getDriverStatisticsList().observe(this, new Observer<List<DriverStatistics>>() {
            @Override
            public void onChanged(@Nullable List<DriverStatistics> driverStatisticsList) {
                // The parent fragment must be a HomeFragment or the cast on the next line fails on
                // each update.
                LoadingMini.getInstance().hideLoading();
                ((HomeFragment)getParentFragment()).endRefreshing();
                adapter.setData(driverStatisticsList);
            }
        });
        // Shown before the fetch; the observer hides it when the list arrives.
        LoadingMini.getInstance().showLoading("加载中...");
        billboardViewModel.findTodayStatDrivingRecordForDriver();
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh repeats the same request; its result comes back through the observer, which ends
        // the refresh.
        billboardViewModel.findTodayStatDrivingRecordForDriver();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines load-more; the whole list comes from a single request.
        return false;
    }
}
