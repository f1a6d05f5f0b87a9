/*
 * A collapsible card for one driving record, with a title showing the plan time and the passengers
 * on board, and a non-scrolling list of the record's dispatches drawn by ItemOrderTaskBoxAdapter.
 * setData stores the record and feeds its dispatches to the adapter. The stored record is then
 * attached to both outgoing callbacks: the cancel listener learns which record a dispatch belongs
 * to, and the title listener receives the record. Tapping the fold area toggles the list, which
 * opens again only when it has rows.
 */
package com.bellevik.taxidriver.module.task.order;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGADivider;

import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.utils.DateFormatUtil;
import com.bellevik.taxidriver.R;

public class OrderTaskBox extends LinearLayout {
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.task_rv)
    RecyclerView taskRv;
    /**
     * Null until setData is called, so a callback fired before that passes a null record.
     */
    DrivingRecord curDrivingRecord;
    private ItemOrderTaskBoxAdapter adapter;
    /**
     * Optional; cancel taps are dropped while it is unset.
     */
    private TaskBoxCancelOrderInterface anInterface;
    private TaskBoxTitleClickInterface clickInterface;

    public TextView getTitleTv() {
        return titleTv;
    }

    public void setTitleTv(TextView titleTv) {
        this.titleTv = titleTv;
    }

    public TextView getStateTv() {
        return stateTv;
    }

    public void setStateTv(TextView stateTv) {
        this.stateTv = stateTv;
    }

    public OrderTaskBox(Context context) {
        super(context);
        setupView(context);
    }

    public OrderTaskBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public OrderTaskBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    /**
     * Inflation must come before ButterKnife.bind, which finds the views among this layout's
     * children, and binding must come before taskRv is used below.
     */
    private void setupView(Context context) {
        inflate(context, R.layout.view_order_task_box, this);
        ButterKnife.bind(this);
        // Vertical scrolling is switched off, so the list never scrolls on its own inside the
        // card.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        taskRv.setLayoutManager(layoutManager);
        taskRv.addItemDecoration(BGADivider.newShapeDivider());
        // Cancel taps from the adapter are forwarded together with the current record, read at tap
        // time, so a later setData is reflected.
        adapter = new ItemOrderTaskBoxAdapter(taskRv, new ItemOrderTaskBoxAdapter.CancelOrderInterface() {
            @Override
            public void onCancelOrder(Dispatch dispatch) {
                if (anInterface!=null){
                    anInterface.onCancelOrder(curDrivingRecord, dispatch);
                }
            }
        });
        taskRv.setAdapter(adapter);
    }

    @OnClick(R.id.title_layout)
    public void titleClick(View v){
        if (clickInterface!=null){
            clickInterface.onTitleClick(curDrivingRecord);
        }
    }

    public void setData(DrivingRecord drivingRecord) {
        // The title reads e.g. "<time> 已载3人", meaning three passengers already on board.
        titleTv.setText(DateFormatUtil.formatPlanTime(drivingRecord.getPlanTime()) + " 已载" + drivingRecord.getHasPassenger() + "人");
        this.curDrivingRecord = drivingRecord;
        adapter.setData(drivingRecord.getDispatches());
    }

    public void setTaskBoxCancelOrderListener(TaskBoxCancelOrderInterface anInterface){
        this.anInterface=anInterface;

    }
    public void setOnTitleClickListener(TaskBoxTitleClickInterface clickInterface){
        this.clickInterface=clickInterface;

    }

    /**
     * Leaves the list hidden when the adapter holds no dispatches, so an empty card never opens.
     */
    public void showOrderView(){
        if (adapter.getData().isEmpty()){
            return;

        }
        taskRv.setVisibility(VISIBLE);

    }
    public void hideOrderView(){
        taskRv.setVisibility(GONE);

    }

    @OnClick(R.id.fold_layout)
    public void foldClick(View v){
        // A visible list is hidden; a list in any other state goes through showOrderView and its
        // empty check.
        if (taskRv.getVisibility()==VISIBLE){
            hideOrderView();
        }else {
            showOrderView();
        }
    }



    public interface TaskBoxCancelOrderInterface{
        void onCancelOrder(DrivingRecord curDrivingRecord, Dispatch dispatch);
    }

    public interface TaskBoxTitleClickInterface{
        void onTitleClick(DrivingRecord curDrivingRecord);
    }


}
