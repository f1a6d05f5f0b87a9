/*
 * Shows a driver's task screen: a header with the running order, the reserved order and a
 * start-work button, above a paged list of orders the driver can snatch. initView wires the views
 * to a TaskViewModel, sends the first requests and observes its LiveData, so the UI changes only
 * when a result is posted. Refresh and load-more arrive through the BGARefreshLayout delegate and
 * are ended through the parent HomeFragment once the loading indicator is hidden. curPageable is
 * shared between the snatch-list observer and the paging callbacks, and its page number decides
 * whether a reply replaces or extends the list.
 */
package com.bellevik.taxidriver.module.task;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.androidcommon.adapter.BGADivider;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.amap.api.maps.AMapUtils;
import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.entity.pageable.Pageable;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.MainActivity;
import com.bellevik.taxidriver.MyApplication;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.entity.CanSnatchOrder;
import com.bellevik.taxidriver.entity.LoadingEntity;
import com.bellevik.taxidriver.module.home.HomeFragment;
import com.bellevik.taxidriver.module.task.order.ItemOrderTaskListAdapter;
import com.bellevik.taxidriver.module.task.order.OrderTaskBox;
import com.bellevik.taxidriver.widget.alert.AlertViewUtil;
import com.bellevik.taxidriver.widget.alert.OnItemClickListener;
import com.jalvivik.acore.base.ABaseFragment;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.CFLocation;

import java.util.Formatter;

public class TaskListFragment extends ABaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private static final String TAG = "TaskListFragment";

    /**
     * Kept across onCreateView calls, so inflation, binding and the LiveData observers are set up
     * only once per fragment instance.
     */
    View rootView;

    /**
     * Looked up in the list header rather than bound by ButterKnife; shows the order being
     * executed and is hidden when the ViewModel posts null.
     */
    OrderTaskBox executingTaskBox;

    /**
     * Shows the reserved order from the header; hidden when the ViewModel posts null.
     */
    OrderTaskBox planTaskBox;

    @BindView(R.id.snatch_order_rv)
    RecyclerView snatchOrderRv;
    /**
     * Header text shown only while the snatch list holds at least one order.
     */
    TextView canSnatchTipsTv;

    /**
     * Start-work prompt that takes the place of executingTaskBox while no order is running.
     */
    View startTaskLayout;

    // ViewModel
    TaskViewModel taskViewModel;
    // 适配器
    private ItemOrderTaskListAdapter adapter;
    /**
     * Pageable of the last snatch-list page received; before any reply it is a default Pageable,
     * whose page size pageOf copies.
     */
    private Pageable curPageable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife must bind before initView, which reads snatchOrderRv.
        if (rootView == null) {
            // Inflated without a parent, so no container layout params are applied.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_task_list, null);
            ButterKnife.bind(this, rootView);
            initView();
        } else {
            // A reused view may still sit in the previous container; Android throws if a view that
            // has a parent is added again, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView() {
        // viewModel 相关
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class);
        taskViewModel.startTaskCenterListener();
        // 抢单列表的adapter
        adapter = new ItemOrderTaskListAdapter(snatchOrderRv, new ItemOrderTaskListAdapter.SnatchOrderInterface() {
            @Override
            public void onSnatchOrder(TravelOrder travelOrder) {
                // 司机抢单
                taskViewModel.driverCreate(travelOrder.getId());
            }
        });
        // Both callbacks only log; paging is driven by the refresh layout delegate, not by
        // scrolling.
        snatchOrderRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.i(TAG, "测试自定义onScrollStateChanged被调用");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.i(TAG, "测试自定义onScrolled被调用");

            }
        });

        // Full-width, wrap-height params are set by hand because the header is inflated without a
        // parent.
        View headerView = View.inflate(MyApplication.instance(), R.layout.view_driving_record_task, null);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        executingTaskBox = headerView.findViewById(R.id.executing_task_box);
        planTaskBox = headerView.findViewById(R.id.plan_task_box);
        startTaskLayout = headerView.findViewById(R.id.start_task_layout);
        canSnatchTipsTv = headerView.findViewById(R.id.can_snatch_tips_tv);
        headerView.findViewById(R.id.action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 开工并接收订单
                taskViewModel.startListenOrder();
            }
        });
        executingTaskBox.setTaskBoxCancelOrderListener(new OrderTaskBox.TaskBoxCancelOrderInterface() {
            @Override
            public void onCancelOrder(DrivingRecord drivingRecord, Dispatch dispatch) {
                // 取消订单
                AlertViewUtil.showAlertView("操作提示",
                        "是否要取消当前订单",
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Only position 0 of the alert sends the cancel, using the order
                                // id from the dispatch and the id of the driving record; other
                                // positions do nothing here.
                                if (position == 0) {
                                    // 取消订单
                                    taskViewModel.driverCancelDispatch(dispatch.getOrderId(),drivingRecord.getId());
                                }

                            }
                        });
            }
        });
        executingTaskBox.setOnTitleClickListener(new OrderTaskBox.TaskBoxTitleClickInterface() {
            @Override
            public void onTitleClick(DrivingRecord drivingRecord) {
                // 点击标题，跳转到详情
                TaskExecutingFragment taskExecutingFragment = new TaskExecutingFragment();
                // The record id is passed under the key drivingRecordId, and the cast requires the
                // host activity to be MainActivity.
                Bundle bundle = new Bundle();
                bundle.putString("drivingRecordId", drivingRecord.getId());
                taskExecutingFragment.setArguments(bundle);
                ((MainActivity) getActivity()).startFragment(taskExecutingFragment);
            }
        });

        planTaskBox.setTaskBoxCancelOrderListener(new OrderTaskBox.TaskBoxCancelOrderInterface() {
            @Override
            public void onCancelOrder(final DrivingRecord drivingRecord, Dispatch dispatch) {
                // 取消订单
                AlertViewUtil.showAlertView("操作提示",
                        "是否要取消当前订单",
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Same rule as the executing box: only position 0 cancels.
                                if (position == 0) {
                                    // 取消订单
                                    taskViewModel.driverCancelDispatch(dispatch.getOrderId(),drivingRecord.getId());
                                }

                            }
                        });
            }
        });
        planTaskBox.setOnTitleClickListener(new OrderTaskBox.TaskBoxTitleClickInterface() {
            @Override
            public void onTitleClick(final DrivingRecord drivingRecord) {
                // 点击标题，激活预约订单
                AlertViewUtil.showAlertView("操作提示",
                        "是否激活当前预约订单", "取消", "激活",
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Only position 0 activates the reserved record by its id.
                                if (position == 0) {
                                    taskViewModel.startYYRecord(drivingRecord.getId());
                                }
                            }
                        });
            }
        });
        // Added as a header, so the task boxes scroll with the snatch list as its first row.
        adapter.addHeaderView(headerView);

        // 填充数据
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        snatchOrderRv.setLayoutManager(linearLayoutManager);
        snatchOrderRv.setAdapter(adapter);
        BGADivider bgaDivider = BGADivider.newShapeDivider();
        bgaDivider.setColorResource(R.color.colorDiver, true);
        bgaDivider.setSizeDp(8);
        snatchOrderRv.addItemDecoration(bgaDivider);
        // The header-and-footer wrapper replaces the adapter set above; without it the header view
        // would not be shown.
        snatchOrderRv.setAdapter(adapter.getHeaderAndFooterAdapter());

        // The first page is requested with the default Pageable; the executing and reserved
        // requests run alongside it.
        curPageable = new Pageable();
        // 刷新执行订单数据
        taskViewModel.findPromptlyByDrivingId(true);
        // 预约服务
        taskViewModel.findYYByDrivingId(true);
        taskViewModel.findCQCZPageForDriverSnatch(curPageable);
        // 监听（新-预约服务订单)
        taskViewModel.getPlanTaskChangeData().observe(this, new Observer<DrivingRecord>() {
            @Override
            public void onChanged(@Nullable DrivingRecord planDrivingRecord) {
                if (planDrivingRecord == null) {
                    planTaskBox.setVisibility(View.GONE);
                } else {
                    // The reserved box gets new state text and data each time, and the box is
                    // shown again if it was hidden.
                    planTaskBox.getStateTv().setText("执行订单");
                    planTaskBox.setVisibility(View.VISIBLE);
                    planTaskBox.setData(planDrivingRecord);
                    planTaskBox.showOrderView();
                }
            }
        });

        taskViewModel.getDrivingRecordChangeData().observe(this, new Observer<DrivingRecord>() {
            @Override
            public void onChanged(@Nullable DrivingRecord drivingRecord) {
                // No running record shows the start-work prompt instead of the executing box; a
                // record reverses this and redraws the box with its data.
                if (drivingRecord == null) {
                    executingTaskBox.setVisibility(View.GONE);
                    startTaskLayout.setVisibility(View.VISIBLE);
                } else {
                    startTaskLayout.setVisibility(View.GONE);
                    executingTaskBox.setVisibility(View.VISIBLE);
                    executingTaskBox.getStateTv().setText("执行订单");
                    executingTaskBox.getStateTv().setTextColor(getResources().getColor(R.color.res_assistant));
                    executingTaskBox.setData(drivingRecord);
                    executingTaskBox.showOrderView();
                }
            }
        });

        // 接收抢单列表的LiveData
        taskViewModel.getCanSnatchOrderChangeData().observe(this, new Observer<CanSnatchOrder>() {
            @Override
            public void onChanged(@Nullable CanSnatchOrder canSnatchOrder) {
                if (canSnatchOrder == null) {
                    return;
                }
                // The reply's pageable becomes current, so page 1 (first load or pull-to-refresh)
                // replaces the rows and any later page is appended; after page 2 arrives,
                // load-more asks for page 3.
                curPageable = canSnatchOrder.getPageable();
                if (curPageable.getPageNumber() == 1) {
                    adapter.setData(canSnatchOrder.getTravelOrders());
                } else {
                    adapter.addMoreData(canSnatchOrder.getTravelOrders());
                }
                // 计算每个订单起点与当前位置的直线距离
                for (TravelOrder travelOrder : adapter.getData()) {
                    float distance = AMapUtils.calculateLineDistance(
                            CFLocation.getInstance().getLastKnownLatLng(),
                            travelOrder.getFromLocaleXY());
                    travelOrder.setDistance(new Formatter().format("%.2fKM", distance / 1000).toString());
                }
                adapter.notifyDataSetChangedOnlyVisible(snatchOrderRv);
                // The tips text follows whether the list is empty after this reply.
                if (adapter.getData().isEmpty()){
                    canSnatchTipsTv.setVisibility(View.GONE);
                } else {
                    canSnatchTipsTv.setVisibility(View.VISIBLE);
                }

            }
        });

        taskViewModel.getNeedRemoveOrder().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String travelOrderId) {
                // travelOrderId 为空不处理。
                if (StringUtil.isBlank(travelOrderId)) {
                    return;
                }
                // adapter中 遍历
                TravelOrder needRemoveOrder = null;
                // Only the first row with a matching id is removed; an unknown id leaves the rows
                // unchanged, but the tips visibility is still recomputed.
                for (TravelOrder travelOrder : adapter.getData()) {
                    if (travelOrder.getId().equals(travelOrderId)) {
                        needRemoveOrder = travelOrder;
                        break;
                    }
                }
                if (needRemoveOrder != null) {
                    adapter.removeItem(needRemoveOrder);
                }
                if (adapter.getData().isEmpty()){
                    canSnatchTipsTv.setVisibility(View.GONE);
                } else {
                    canSnatchTipsTv.setVisibility(View.VISIBLE);
                }
            }
        });

        // 接收loding弹出
        taskViewModel.getLoadingEntity().observe(this, new Observer<LoadingEntity>() {
            @Override
            public void onChanged(@Nullable LoadingEntity loadingEntity) {
                if (loadingEntity == null) {
                    return;
                }
                // Hiding the loading indicator is the only place in this class that ends
                // pull-to-refresh and load-more, so the refresh layout stops only after a hide is
                // posted.
                if (loadingEntity.isShow()) {
                    LoadingMini.getInstance().showLoading(loadingEntity.getMsg());
                } else {
                    LoadingMini.getInstance().hideLoading();
                    // 停止刷新
                    stopRefresh();
                }
            }
        });
        // 接收错误信息
        taskViewModel.getErrorMsg().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String errorMsg) {
                // Blank messages are dropped so that no empty toast is shown.
                if (StringUtil.isBlank(errorMsg)) {
                    return;
                }
                ToastUtil.show(errorMsg);
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Asking for page 1 makes the response replace the list instead of appending to it. The
        // request carries a copy, so curPageable moves only when a page comes back.
        // 刷新执行订单数据
        taskViewModel.findPromptlyByDrivingId(true);
        // 预约服务订单
        taskViewModel.findYYByDrivingId(true);
        taskViewModel.findCQCZPageForDriverSnatch(pageOf(1));

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The next page is asked for in a copy. curPageable is replaced only by the pageable that
        // comes back, so a failed request leaves it on the last page shown.
        taskViewModel.findCQCZPageForDriverSnatch(pageOf(curPageable.getPageNumber()+1));
        // Returning true tells BGARefreshLayout that a load is under way; it is ended by
        // stopRefresh when the loading indicator hides.
        return true;
    }

    /** A copy of curPageable asking for the given page. */
    private Pageable pageOf(int pageNumber) {
        // Only page size and page number are carried over; anything else stays at the default of a
        // new Pageable.
        Pageable pageable = new Pageable();
        pageable.setPageSize(curPageable.getPageSize());
        pageable.setPageNumber(pageNumber);
        return pageable;
    }


    /**
     * The cast assumes this fragment is nested in a HomeFragment; any other parent throws
     * ClassCastException.
     */
    private void stopRefreshing() {
        ((HomeFragment)getParentFragment()).endRefreshing();

    }
    private void stopLoadMore() {
        ((HomeFragment)getParentFragment()).endLoadingMore();
    }

    /**
     * Both states are ended together because the loading observer cannot tell whether a refresh or
     * a load-more started the request.
     */
    private void stopRefresh() {
        stopRefreshing();
        stopLoadMore();
    }
}
