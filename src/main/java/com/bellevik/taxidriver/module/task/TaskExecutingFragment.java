/*
 * Shows the driver's active driving record on a map and keeps it current. ExecuteViewModel loads
 * the record named by the "drivingRecordId" argument and pushes changes through LiveData, and
 * showDrivingRecord turns each change into a horizontal order strip, an order-detail view, map
 * markers and a driving route. Location fixes from CFLocation move the driver's marker, while
 * marker taps or strip selections switch the current dispatch. RxBus messages move a passenger's
 * marker. The paths share drivingRecord, curDispatch and flowMe, and nothing is drawn for
 * locations until a record has arrived.
 */
package com.bellevik.taxidriver.module.task;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.entity.ServiceTypes;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.entity.msg.MessageType;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.MyApplication;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.entity.LoadingEntity;
import com.bellevik.taxidriver.module.task.execute.ExecuteViewModel;
import com.bellevik.taxidriver.module.task.order.ItemOrderHeadListAdapter;
import com.bellevik.taxidriver.module.task.order.ItemOrderHeadModel;
import com.bellevik.taxidriver.module.task.order.ViewOrderExecute;
import com.bellevik.taxidriver.utils.DistanceComparator;
import com.bellevik.taxidriver.widget.alert.AlertViewUtil;
import com.bellevik.taxidriver.widget.alert.OnItemClickListener;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.AmapToastUtil;
import com.jalvivik.amap.BaseMapFragment;
import com.jalvivik.amap.CFAMapUtil;
import com.jalvivik.amap.CFLocation;
import com.jalvivik.amap.DrivingRouteOverlay;
import com.jalvivik.amap.model.Address;
import com.jalvivik.aspeech.BaiduTtsSpeakUtil;
import com.jalvivik.awidget.arch.QMUIFragment;
import com.blankj.rxbus.RxBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskExecutingFragment extends QMUIFragment implements CFLocation.LocationChangeListener, BaseMapFragment.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {

    @BindView(R.id.order_head_rv)
    RecyclerView orderHeadRv;

    @BindView(R.id.title_tips_tv)
    TextView titleTipsTv;

    @BindView(R.id.title_layout)
    View titleLayout;

    @BindView(R.id.title_bar_back_img)
    ImageView titleBarBackImg;

    @BindView(R.id.stop_driving_record_btn)
    Button stopDrivingRecordBtn;

    @BindView(R.id.order_execute_view)
    ViewOrderExecute orderExecuteView;

    View rootView;

    private BaseMapFragment baseMapFragment;
    /**
     * True until the first location fix after a record is loaded; that fix centres the camera and
     * creates the location marker, and later fixes only move it.
     */
    private boolean isFirstLocation = true;
    /**
     * While true, location updates also move the camera. It becomes false once any dispatch
     * reaches execute state 20 or a route is planned, and nothing here sets it back to true.
     */
    private boolean flowMe = true;
    /**
     * Switches the marker from sensor rotation to a heading computed from successive fixes. It is
     * set once the driver has moved more than 1 metre and is never cleared.
     */
    private boolean autoAngle = false;
    /**
     * Previous fix, needed to measure movement and heading; null until the first fix is handled.
     */
    private LatLng lastLatLng = null;

    private ItemOrderHeadListAdapter adapter;

    /**
     * Dispatch shown in the detail view and highlighted on the map. showDrivingRecord keeps it
     * selected across record refreshes by matching with equals().
     */
    Dispatch curDispatch;

    DrivingRecord drivingRecord;

    ExecuteViewModel executeViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before the subscription in onReceiveMessage, and onDestroy undoes
        // it.
        RxBusImpl.get().register(this);
        onReceiveMessage();
    }

    @Override
    protected View onCreateView() {
        // The layout is inflated without a parent, so it takes no layout params from a container.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_task_executing, null);
        ButterKnife.bind(this, rootView);

        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        RxBusImpl.get().unregister(this);
        CFLocation.getInstance().removeListener(this);
        super.onDestroy();
    }

    @OnClick(R.id.title_bar_back_img)
    public void backClick(View view) {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.stop_driving_record_btn)
    public void onStopDrivingRecordBtnClick(View view) {
        // Position 0 of the alert counts as confirmation and any other choice does nothing.
        // drivingRecord must already be loaded, because its id is passed to stop.
        AlertViewUtil.showAlertView("操作提示", "是否确认停止听单？", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0)
                    executeViewModel.stop(drivingRecord.getId());
            }
        });
    }

    private void initView() {
        executeViewModel = ViewModelProviders.of(this).get(ExecuteViewModel.class);
        // Starts the view model's task-center listening before any observers below are attached.
        executeViewModel.startTaskCenterListener();


        baseMapFragment = BaseMapFragment.newInstance(getContext());
        // Replays the last known position once the map is ready, so markers appear without waiting
        // for the next fix.
        baseMapFragment.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                LatLng lastKnownLatLng = CFLocation.getInstance().getLastKnownLatLng();
                if (lastKnownLatLng != null) {
                    onLocationChange(lastKnownLatLng, CFLocation.getInstance().getLastKnownRotateAngle());
                }
            }
        });
        // Replacing under a fixed tag leaves at most one map fragment in the frame.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.map_frame, baseMapFragment, "base_map_fragment")
                .commit();
        baseMapFragment.setOnMarkerClickListener(this);

        // Removed again in onDestroy; until a record arrives, onLocationChange ignores the fixes.
        CFLocation.getInstance().addListener(this);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orderHeadRv.setLayoutManager(mLayoutManager);
        // A selection in the strip updates the current dispatch, the detail view and the
        // highlighted map marker together.
        adapter = new ItemOrderHeadListAdapter(orderHeadRv, new ItemOrderHeadListAdapter.OrderSelectChangedInterface() {
            @Override
            public void onSelectChange(int position, Dispatch dispatch) {
                curDispatch = dispatch;
                orderExecuteView.setOrderData(dispatch, drivingRecord);
                changeCurrentMarker(curDispatch);
            }
        });
        orderHeadRv.setAdapter(adapter);

        orderExecuteView.setViewModel(executeViewModel);

        // A missing argument becomes an empty id rather than null.
        String drivingRecordId = getArguments().getString("drivingRecordId", "");
        executeViewModel.loadDrivingRecord(drivingRecordId);

        executeViewModel.getLoadingEntity().observe(this, new Observer<LoadingEntity>() {
            @Override
            public void onChanged(@Nullable LoadingEntity loadingEntity) {
                if (loadingEntity == null)
                    return;
                if (loadingEntity.isShow())
                    LoadingMini.getInstance().showLoading(loadingEntity.getMsg());
                else
                    LoadingMini.getInstance().hideLoading();
            }
        });

        executeViewModel.getErrorMsg().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String error) {
                if (StringUtil.isBlank(error))
                    return;
                ToastUtil.show(error);
            }
        });

        executeViewModel.getDrivingRecordChangeData().observe(this, new Observer<DrivingRecord>() {
            @Override
            public void onChanged(@Nullable DrivingRecord drivingRecord) {
                showDrivingRecord(drivingRecord);
            }
        });

        executeViewModel.getTravelOrderChangeData().observe(this, new Observer<Dispatch>() {
            @Override
            public void onChanged(@Nullable Dispatch dispatchChanged) {
                showTravelOrder(dispatchChanged);
            }
        });

        // Any emitted value, even false or null, runs stopDrivingRecordSuccess and leaves the
        // screen.
        executeViewModel.getNeedBack().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean needBack) {
                stopDrivingRecordSuccess();
            }
        });
    }

    /**
     * Places one marker per dispatch, keyed by order id, and reuses a marker that already exists
     * by moving it. Dispatches below execute state 20, without order info, or below state 10 get
     * no marker.
     */
    private void refreshTravelOrderMarker() {
        for (Dispatch dispatch: drivingRecord.getDispatches()) {
            if (dispatch.getExecuteState() < 20)
                continue;
            if (flowMe)
                flowMe = false;
            LatLng orderPosition;
            TravelOrder order = dispatch.getOrderInfo();
            if (order == null || dispatch.getState() < 10)
                continue;
            // Example: execute state 30 puts the marker at the pickup coordinates, and 40 or
            // higher puts it at the destination.
            if (dispatch.getExecuteState() < 40)
                orderPosition = new LatLng(order.getFromLocaleLat(), order.getFromLocaleLng());
            else
                orderPosition = new LatLng(order.getToLocaleLat(), order.getToLocaleLng());
            if (baseMapFragment.containsMarkerKey(order.getId()))
                baseMapFragment.updateMarker(order.getId(), orderPosition,null);
            else if (curDispatch != null && curDispatch.equals(dispatch))
            {
                // A new marker for the current dispatch gets the selected icon plus a passenger
                // marker keyed by the order's creator id, the same key the passenger-location
                // message updates.
                baseMapFragment.createMarker(order.getId(), orderPosition, R.drawable.point_select, true);
                baseMapFragment.createMarker(order.getCreateId(), orderPosition, R.drawable.panssenger_select, false, false);
            }
            else
                baseMapFragment.createMarker(order.getId(), orderPosition, R.drawable.point_default, true);
        }
        // Fits the camera to all markers after every refresh.
        baseMapFragment.changeCameraByMarkers();
    }

    /**
     * Created lazily by calculateLine and reused. Results arrive in onDriveRouteSearched, which
     * replaces drivingRouteOverlay.
     */
    private RouteSearch mRouteSearch = null;
    private DrivingRouteOverlay drivingRouteOverlay = null;

    /**
     * Plans one driving route from the last known position through every order point, nearest
     * first. The result is drawn asynchronously.
     */
    private void calculateLine() {
        LatLng curPosition = CFLocation.getInstance().getLastKnownLatLng();
        if (curPosition == null){
            ToastUtil.show("暂未获取到当前位置信息，请稍后重试");
            return;
        }
        clearDrivingRouteOverlay();
        if (mRouteSearch == null) {
            mRouteSearch = new RouteSearch(getContext());
            mRouteSearch.setRouteSearchListener(this);
        }
        // The old route is cleared and the searcher set up before this check, so an empty record
        // still leaves no route on the map.
        if (drivingRecord.getDispatches().size() == 0)
            return;
        flowMe = false;


        // Sorts the record's own dispatch list in place, so every later loop over
        // drivingRecord.getDispatches() sees the distance order.
        Collections.sort(drivingRecord.getDispatches(), new DistanceComparator(curPosition));
        List<LatLonPoint> wayPoints = TravelOrder.getLatLonPoints(drivingRecord.getDispatches());
        if (wayPoints.size() == 0) {
            ToastUtil.show("规划线路失败");
            return;
        }
        // The farthest point in the sorted list is the route end. Example: points A, B, C give end
        // C, and the removal below leaves A and B as way points.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(CFAMapUtil.convertToLatLonPoint(curPosition), wayPoints.get(wayPoints.size() - 1));
        RouteSearch.DriveRouteQuery query = null;
        if (wayPoints.size() == 1)
            query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");
        else {
            wayPoints.remove(wayPoints.size() - 1);
            query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, wayPoints, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，
            // 第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        }
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    private void clearDrivingRouteOverlay() {
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
            drivingRouteOverlay = null;
        }
    }

    /**
     * Resets every dispatch marker to the default icon and removes all passenger markers, then
     * highlights the new dispatch and puts its passenger marker at the pickup point.
     */
    private void changeCurrentMarker(Dispatch newCurrentOrder) {
        for (Dispatch dispatch: drivingRecord.getDispatches())
        {
            baseMapFragment.removeMarker(dispatch.getOrderInfo().getCreateId());
            baseMapFragment.updateMarker(dispatch.getOrderId(), null, R.drawable.point_default);
        }
        baseMapFragment.updateMarker(newCurrentOrder.getOrderId(), null, R.drawable.point_select);
        LatLng targetPosition = new LatLng(newCurrentOrder.getOrderInfo().getFromLocaleLat(), newCurrentOrder.getOrderInfo().getFromLocaleLng());
        baseMapFragment.createMarker(newCurrentOrder.getOrderInfo().getCreateId(), targetPosition, R.drawable.panssenger_select,false, false);
    }

    /**
     * Rebuilds the strip with the dispatch whose order id matches selected. If nothing matches,
     * the first dispatch is selected, so the record must have at least one dispatch.
     */
    private void selectOrder(String orderId) {
        List<ItemOrderHeadModel> itemOrderHeadModels = new ArrayList<>();
        int targetPosition = 0;
        for (int i = 0; i < drivingRecord.getDispatches().size(); i++) {
            Dispatch dispatch = drivingRecord.getDispatches().get(i);
            ItemOrderHeadModel itemOrderHeadModel = new ItemOrderHeadModel(dispatch);
            if (orderId.equals(dispatch.getOrderId()))
                targetPosition = i;
            itemOrderHeadModels.add(itemOrderHeadModel);
        }
        itemOrderHeadModels.get(targetPosition).setSelected(true);
        curDispatch = drivingRecord.getDispatches().get(targetPosition);
        adapter.setData(itemOrderHeadModels);
        orderExecuteView.setOrderData(curDispatch, drivingRecord);
    }

    /**
     * A null record is ignored. Otherwise it replaces the stored record and switches between an
     * idle layout and the order layout.
     */
    public void showDrivingRecord(DrivingRecord drivingRecord) {
        if (drivingRecord == null)
            return;
        this.drivingRecord = drivingRecord;
        // With no dispatches, only the tip text and stop button stay visible, and all markers and
        // the route are removed.
        if (this.drivingRecord.getDispatches().isEmpty()) {
            titleTipsTv.setVisibility(View.VISIBLE);
            stopDrivingRecordBtn.setVisibility(View.VISIBLE);
            orderHeadRv.setVisibility(View.GONE);
            orderExecuteView.setVisibility(View.GONE);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
            titleBarBackImg.setImageResource(R.drawable.back_arrows);
            baseMapFragment.clearMarker();
            clearDrivingRouteOverlay();
        }
        else {
            titleTipsTv.setVisibility(View.GONE);
            stopDrivingRecordBtn.setVisibility(View.GONE);
            orderHeadRv.setVisibility(View.VISIBLE);
            orderExecuteView.setVisibility(View.VISIBLE);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
            titleBarBackImg.setImageResource(R.drawable.title_bar_back_default);
            List<ItemOrderHeadModel> itemOrderHeadModels = new ArrayList<>();
            int targetPosition = 0;

            for (int i = 0; i < this.drivingRecord.getDispatches().size(); i++) {
                Dispatch dispatch = this.drivingRecord.getDispatches().get(i);
                ItemOrderHeadModel itemOrderHeadModel = new ItemOrderHeadModel(dispatch);
                // Keeps the previously current dispatch selected if the new record still contains
                // an equal one. Otherwise position 0 is used.
                if (curDispatch != null && curDispatch.equals(dispatch))
                    targetPosition = i;
                itemOrderHeadModels.add(itemOrderHeadModel);
            }
            itemOrderHeadModels.get(targetPosition).setSelected(true);
            curDispatch = this.drivingRecord.getDispatches().get(targetPosition);
            adapter.setData(itemOrderHeadModels);
            orderExecuteView.setOrderData(curDispatch, this.drivingRecord);
            refreshTravelOrderMarker();
            // Markers are drawn before the route is requested, and calculateLine then re-sorts the
            // dispatch list.
            calculateLine();
        }
    }

    /**
     * Announces the stop by speech and then leaves the screen.
     */
    public void stopDrivingRecordSuccess() {
        BaiduTtsSpeakUtil.getInstance().speak("停止听单");
        getActivity().onBackPressed();
    }

    /**
     * Speaks a notice for execute states 30, 40 and 50 and then always refreshes the detail view
     * with the changed dispatch.
     */
    public void showTravelOrder(Dispatch dispatch) {
        switch (dispatch.getExecuteState()) {
            case 30:
                // substring(7) keeps the characters from index 7 on; for an 11-character number
                // that is the last four.
                BaiduTtsSpeakUtil.getInstance().speak("已到达乘客\"" + dispatch.getOrderInfo().getContactTel().substring(7) + "\"的上车地点，请等待乘客上车");
                break;
            case 40:
                BaiduTtsSpeakUtil.getInstance().speak("乘客\"" + dispatch.getOrderInfo().getContactTel().substring(7) +"\"已经上车，请系好安全带准备出发");
                break;
            case 50:
                BaiduTtsSpeakUtil.getInstance().speak("乘客\"" + dispatch.getOrderInfo().getContactTel().substring(7) +"\"已经到达目的地，请提醒乘客付款！");
            default:
                break;

        }
        // The stored drivingRecord is passed unchanged; only the dispatch argument is new.
        orderExecuteView.setOrderData(dispatch, drivingRecord);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int resultCode) {
        // Only result code 1000 with at least one path draws a route. Any other code is shown
        // through AmapToastUtil.showerror.
        if (resultCode == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    final DrivePath drivePath = driveRouteResult.getPaths()
                            .get(0);
                    if (drivingRouteOverlay != null)
                    {
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay = null;
                    }
                    drivingRouteOverlay = new DrivingRouteOverlay(
                            getContext(), baseMapFragment.getMap(), drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos());
                    // The overlay is removed from the map before being added, so the route is
                    // drawn only once.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    baseMapFragment.changeCameraByMarkers();


                } else {
                    ToastUtil.show(getContext(), R.string.no_result);
                }

            } else {
                ToastUtil.show(getContext(), R.string.no_result);
            }
        } else {
            AmapToastUtil.showerror(MyApplication.instance(), resultCode);
        }
        // The loading indicator is hidden on every outcome, success or error.
        LoadingMini.getInstance().hideLoading();
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onCityChange(Address address) {

    }

    @Override
    public void onMarkerClick(String id) {
        // A tap on the current dispatch's marker does nothing. Other ids are acted on only if they
        // match a dispatch's order id, so passenger markers are ignored.
        if (id.equals(curDispatch.getOrderId()))
            return;
        for (Dispatch dispatch: drivingRecord.getDispatches()) {
            if (dispatch.getOrderId().equals(id)) {
                selectOrder(id);
                break;
            }
        }
    }


    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onLocationChange(LatLng lnglat, int angle) {
        // Fixes are dropped until a record is loaded, so isFirstLocation stays true until then.
        if (drivingRecord == null)
            return;
        // AMapUtils.calculateLineDistance measures in metres, so the marker stops using sensor
        // rotation after the first move of more than 1 metre between fixes.
        if (!autoAngle && !isFirstLocation && AMapUtils.calculateLineDistance(lastLatLng, lnglat) > 1)
            autoAngle = true;
        // The heading is the angle from the previous fix to this one.
        if (autoAngle && !isFirstLocation)
            baseMapFragment.updateLocaitonMarker((float) (CFAMapUtil.getAngle(lastLatLng, lnglat)));
        lastLatLng = lnglat;
        if (isFirstLocation) {
            isFirstLocation = false;
            // This checks the record's travel orders, not its dispatches. With none, the map is
            // cleared before the location marker is drawn.
            if (drivingRecord.getTravelOrders().size() > 0) {
                baseMapFragment.changeCamera(lnglat, 15);
                baseMapFragment.createLocationMarker(lnglat, R.drawable.map_icon_fast, angle);
                refreshTravelOrderMarker();
            } else {
                baseMapFragment.clearAll();
                baseMapFragment.changeCamera(lnglat, 15);
                baseMapFragment.createLocationMarker(lnglat, R.drawable.map_icon_fast, angle);
            }
        } else {
            // The camera follows the driver only while flowMe is true. Otherwise only the marker
            // moves.
            if (flowMe)
                baseMapFragment.updateLocaitonMarker(lnglat);
            else
                baseMapFragment.updateLocaitonMarkerNoChangeCamera(lnglat);
        }
    }

    @Override
    public void onRotateAngleChange(int rotateAngle) {
        // Sensor rotation is applied only until movement-based heading takes over.
        if (!autoAngle)
            baseMapFragment.updateLocaitonMarker(rotateAngle);
    }

    /**
     * Handles server messages sent over RxBus. Only PASSENGER_LOCATION messages change anything:
     * they move a waiting passenger's marker to the reported coordinates.
     */
    private void onReceiveMessage() {
        RxBusImpl.get().subscribe(this, new RxBus.Callback<MessageEvent>() {
            @Override
            public void onEvent(MessageEvent msgEvent) {
                // Message data must be a JSON string. Local events (negative codes) and events
                // with other data are not server messages. If it parses to null, the event is
                // ignored.
                if (msgEvent.getMsgCode() < 0 || !(msgEvent.getData() instanceof String))
                    return;
                String msgStr = (String) msgEvent.getData();
                JSONObject msg = JSONObject.parseObject(msgStr);
                Integer serviceType = null;
                if (msg != null)
                    serviceType = msg.getInteger("serviceType");
                if (msg == null)
                    return;
                if (msgEvent.getMsgCode() == MessageType.PASSENGER_LOCATION) {
                    String customerId = msg.getString("customerId");
                    // Looks for an unfinished dispatch in execute state 20 whose order creator
                    // matches customerId. A dispatch without order info ends the handling at once.
                    List<Dispatch> unfinishedDispatches = TaskCenter.getInstance().getUnfinishedDispatches();
                    for (Dispatch dispatch: unfinishedDispatches)
                    {
                        TravelOrder orderInfo = dispatch.getOrderInfo();
                        if (orderInfo == null)
                            return;
                        if (dispatch.getExecuteState() == 20 && orderInfo.getCreateId().equals(customerId))
                        {
                            // Moves the marker keyed by customerId, which is the passenger marker
                            // created with the order's creator id. The first match ends the
                            // handling.
                            baseMapFragment.updateMarker(customerId, new LatLng(msg.getDouble("latitude"), msg.getDouble("longitude")), null);
                            return;
                        }
                    }
                }
                if (serviceType == null || serviceType != ServiceTypes.ServiceType.CQCZ.getValue())
                    return;
            }
        });
    }
}
