/*
 * Shows one dispatched taxi order to the driver and turns the driver's taps into state changes on
 * it. setOrderData must be called first: it stores the Dispatch and DrivingRecord that every click
 * handler reads, fills the passenger, route and payment fields, and sets the button texts from the
 * dispatch's execute state (20, 30, 40 or 50). The action, cancel and navigation handlers send
 * requests through the ExecuteViewModel given by setViewModel, mostly after a confirmation dialog,
 * and do nothing while no view model is set. Navigation hands the pickup or destination point to
 * AMap's navigation.
 */
package com.bellevik.taxidriver.module.task.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.utils.DateFormatUtil;
import com.bellevik.resframework.utils.ResKit;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.module.task.execute.ExecuteViewModel;
import com.bellevik.taxidriver.utils.CommonUtil;
import com.bellevik.taxidriver.widget.alert.AlertView;
import com.bellevik.taxidriver.widget.alert.AlertViewUtil;
import com.bellevik.taxidriver.widget.alert.OnItemClickListener;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.awidget.imageloader.ILFactory;
import com.jalvivik.awidget.awidget.imageloader.ILoader;
import com.jalvivik.awidget.awidget.imageloader.LoadCallback;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

/**
 * 订单执行状态视图
 */
public class ViewOrderExecute extends LinearLayout {

    @BindView(R.id.head_img)
    QMUIRadiusImageView headImg;
    @BindView(R.id.order_des_tv)
    TextView orderDesTv;
    @BindView(R.id.phone_btn)
    ImageView phoneBtn;

    @BindView(R.id.from_locale_tv)
    TextView fromLocaleTv;
    @BindView(R.id.to_locale_tv)
    TextView toLocaleTv;

    @BindView(R.id.order_price_tv)
    TextView orderPriceTv;
    @BindView(R.id.pay_state_tv)
    TextView payStateTv;

    @BindView(R.id.cancel_order_btn)
    TextView cancelOrderBtn;
    @BindView(R.id.nav_btn)
    TextView navBtn;
    @BindView(R.id.order_tips_tv)
    TextView orderTipsTv;

    @BindView(R.id.action_btn)
    Button actionBtn;

    /**
     * The order being executed, set by setOrderData and read by every click handler, so those
     * handlers depend on setOrderData having run.
     */
    private Dispatch dispatch;
    /**
     * Driving record whose id is sent along with a driver cancellation.
     */
    private DrivingRecord drivingRecord;
    /**
     * Receives the state-changing requests; while it is null the action, cancel and navigation
     * buttons do nothing.
     */
    private ExecuteViewModel executeViewModel;

    public ViewOrderExecute(Context context) {
        super(context);
        setupView(context);
    }

    public ViewOrderExecute(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ViewOrderExecute(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    /**
     * All three constructors end here: the layout is inflated into this LinearLayout first, then
     * the annotated fields and click handlers are bound, since binding looks the views up by ID
     * among the inflated children.
     */
    private void setupView(Context context) {
        inflate(context, R.layout.view_order_execute, this);
        ButterKnife.bind(this);
    }

    public void setViewModel(ExecuteViewModel executeViewModel) {
        this.executeViewModel = executeViewModel;
    }

    @OnClick(R.id.phone_btn)
    public void onPhoneBtnClick(View v) {
        // Dials the order's contact number; a blank number makes the tap do nothing.
        String contactTel = dispatch.getOrderInfo().getContactTel();
        if(StringUtil.isBlank(contactTel)) return;
        CommonUtil.turnCall(getContext(), contactTel);
    }

    @OnClick(R.id.action_btn)
    public void onActionBtnClick(View v) {
        if(executeViewModel == null) return;
        // The button's meaning follows the same execute state that setTipsAndActionText used for
        // its label; a state other than 20, 30, 40 or 50 matches no case and the tap does nothing.
        switch (dispatch.getExecuteState()) {
            case 20: //接单，到达上车点
                executeViewModel.arriveFromLocal(dispatch.getId());
                break;
            case 30: //上车点到达，乘客上车
                AlertView.Builder builder = new AlertView.Builder();
                builder.setStyle(AlertView.Style.ActionSheet);
                builder.setContext(getContext());
                builder.setTitle("计费选项");
                builder.setMessage("请选择计费方式");
                builder.setCancelText("取消");
                builder.setOthers(new String[] { "打表计费" });
                builder.setOnItemClickListener(new OnItemClickListener(){

                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the metered option and sets charge type 1 for this
                        // dispatch.
                        if(position == 0){  //打表计费
                            executeViewModel.updateOrderChargeType(dispatch.getId(), 1);
                        }
                        if(position == 1){
                            executeViewModel.updateOrderChargeType(dispatch.getId(), 2);
                        }
                    }
                });
                builder.build().show();
                break;
            case 40: //乘客上车，乘客到达目的地
                AlertViewUtil.showAlertView("操作提示", "请确认乘客已经到达目的地", new OnItemClickListener(){

                    @Override
                    public void onItemClick(Object o, int position) {
                        // Only position 0 of the confirmation dialog reports arrival at the
                        // destination; any other position sends nothing.
                        if(position == 0){
                            executeViewModel.arriveToLocal(dispatch.getId());
                        }
                    }
                });
                break;
            case 50:  //乘客到达，订单完成，确认付款
                // If the order is already marked as payment confirmed the tap does nothing;
                // otherwise, after confirmation, it sends the dispatch id, the order id and true.
                if(!dispatch.getOrderInfo().getIsConfirmPay()){
                    AlertViewUtil.showAlertView("操作提示", "当前订单是系统计费,请先确认乘客已经付款", new OnItemClickListener(){

                        @Override
                        public void onItemClick(Object o, int position) {
                            if(position == 0){
                                executeViewModel.confirmPay(dispatch.getId(), dispatch.getOrderId(), true);
                            }
                        }
                    });
                }
                break;
        }
    }

    @OnClick(R.id.cancel_order_btn)
    public void onCancelOrderBtnClick(View v) {
        if(executeViewModel == null) return;
        AlertViewUtil.showAlertView("操作提示", "是否要取消当前订单", new OnItemClickListener(){

            @Override
            public void onItemClick(Object o, int position) {
                if(position == 0){
                    // Cancellation uses the order id rather than the dispatch id, together with
                    // the driving record id, so setOrderData must have supplied a driving record.
                    executeViewModel.driverCancelDispatch(dispatch.getOrderId(), drivingRecord.getId());
                }
            }
        });
    }

    @OnClick(R.id.nav_btn)
    public void onNavBtnClick(View v) {
        if(executeViewModel == null) return;
        // States below 40 (20 or 30) navigate to the pickup point, 40 to 49 to the destination,
        // and 50 or above start no navigation; setOrderData labels the button with the same
        // thresholds.
        if(dispatch.getExecuteState() < 40){
            navi(new LatLng(dispatch.getOrderInfo().getFromLocaleLat(), dispatch.getOrderInfo().getFromLocaleLng()));
        }else if(dispatch.getExecuteState() < 50){
            navi(new LatLng(dispatch.getOrderInfo().getToLocaleLat(), dispatch.getOrderInfo().getToLocaleLng()));
        }
    }

    public void setOrderData(Dispatch dispatch, DrivingRecord drivingRecord){
        this.dispatch = dispatch;
        this.drivingRecord = drivingRecord;
        TravelOrder order = dispatch.getOrderInfo();
        if(!StringUtil.isBlank(order.getCreatePhotoId())){
            // An id containing "http" is used as a full URL; any other id is joined to the base
            // URL with a slash, so "a.png" becomes the base URL followed by "/a.png".
            if(order.getCreatePhotoId().contains("http") || order.getCreatePhotoId().contains("https")) {
                loadImage(headImg, order.getCreatePhotoId());
            }else {
                loadImage(headImg, BaseSettings.getInstance().getBaseUrl() + "/" + order.getCreatePhotoId());
            }
        }else {
            // With no photo id the default passenger head image is shown without any network load.
            headImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.passenger_head_default));
        }
        // For example, 2 passengers on a carpool order give the formatted plan time followed by "
        // 2 人 拼车"; a non-carpool order ends in 包车 instead.
        orderDesTv.setText(DateFormatUtil.formatPlanTime(order.getPlanTime()) + " " + order.getHasPassenger() + " 人 " +
                (order.getIsCarpool() ? "拼车" : "包车"));

        fromLocaleTv.setText(order.getFcName() + "." + order.getFromLocale());
        toLocaleTv.setText(order.getTcName() + "." + order.getToLocale());
        // The price field shows the metered-charge text for every order rather than an amount.
        orderPriceTv.setText("打表计费");
        payStateTv.setText(ResKit.formatePayState(order.getPayState()));

        //取消订单按钮状态
        if(dispatch.getExecuteState() > 30){
            cancelOrderBtn.setEnabled(false);
            cancelOrderBtn.setTextColor(getContext().getResources().getColor(R.color.res_grey));
        }else {
            cancelOrderBtn.setEnabled(true);
            cancelOrderBtn.setTextColor(getContext().getResources().getColor(R.color.colorTextPrimary));
        }
        //导航按钮状态
        if(dispatch.getExecuteState() < 40){
            navBtn.setText("导航（上车点）");
        }else if(dispatch.getExecuteState() < 50){
            navBtn.setText("导航（目的地）");
        }else {
            navBtn.setText("导航");
        }

        // Tip text and action button label are chosen from the execute state.
        setTipsAndActionText(dispatch);
    }

    private void loadImage(final QMUIRadiusImageView imageView, String imgId){
        // Both drawable arguments of the loader options are the default head image; the callback
        // puts the loaded drawable into the given view.
        ILoader.Options options = new ILoader.Options(R.drawable.passenger_head_default, R.drawable.passenger_head_default);
        ILFactory.getLoader().loadNet(getContext(), imgId, options, new LoadCallback() {

            @Override
            public void onLoadReady(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        });
    }

    private void setTipsAndActionText(Dispatch dispatch){
        // A state outside 20 to 50 leaves the tip and action text unchanged, so they keep whatever
        // a previous setOrderData call wrote.
        switch (dispatch.getExecuteState()) {
            case 20: //接单，到达上车点
                orderTipsTv.setText("到达约定上车地点后\n请点击确认到达");
                actionBtn.setText("到达上车地点");
                break;
            case 30: //上车点到达，乘客上车
                orderTipsTv.setText("等待乘客上车后\n请点击确认上车");
                actionBtn.setText("确认乘客已上车");
                break;
            case 40: //乘客上车，乘客到达目的地
                orderTipsTv.setText("正在送乘客...\n到达目的地，请点击确认");
                actionBtn.setText("到达目的地");
                break;
            case 50:  //乘客到达，订单完成，确认付款
                orderTipsTv.setText("订单已完成,请确认乘客付款");
                actionBtn.setText("确认付款");
                break;
        }
    }

    /**
     * Opens AMap navigation to the target point; an AMapException shows its own error message,
     * while any other failure shows a generic toast about the navigation endpoint.
     */
    private void navi(LatLng targetPoint) {
        try {
            NaviPara mNaviPara = new NaviPara();
            mNaviPara.setNaviStyle(0);
            mNaviPara.setTargetPoint(targetPoint);
            AMapUtils.openAMapNavi(mNaviPara, getContext());

        } catch (AMapException e) {
            ToastUtil.show(e.getErrorMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("获取导航终点失败");
        }
    }
}
