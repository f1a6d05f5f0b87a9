/*
 * Binds each dispatch of a trip as a row with the passenger's avatar, an HTML line of plan time,
 * passenger count and ride type, and a line from start to destination. Tapping the avatar hands
 * the contact number to CommonUtil.turnCall. The action button is shown only while the dispatch's
 * execute state is below 40, and a tap on it passes the dispatch to the optional cancel listener.
 * The avatar follows the same rule as the other order adapters: a default image for a blank id,
 * the id itself when it contains "http", and otherwise the base URL plus "/" plus the id.
 */
package com.bellevik.taxidriver.module.task.order;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.utils.DateFormatUtil;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.utils.CommonUtil;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.awidget.imageloader.ILFactory;
import com.jalvivik.awidget.awidget.imageloader.ILoader;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class ItemOrderTaskBoxAdapter extends BGARecyclerViewAdapter<Dispatch> {

    /**
     * Receives the dispatch whose action button was tapped; the adapter does nothing else on that
     * tap.
     */
    public interface CancelOrderInterface{
        void onCancelOrder(Dispatch dispatch);
    }

    /**
     * Null with the one-argument constructor, in which case a tap on the action button does
     * nothing.
     */
    private CancelOrderInterface anInterface;


    public ItemOrderTaskBoxAdapter(RecyclerView recyclerView, CancelOrderInterface anInterface) {
        super(recyclerView, R.layout.item_rv_order_task_box);
        this.anInterface=anInterface;
    }

    public ItemOrderTaskBoxAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_rv_order_task_box);
    }


    /**
     * Each bind sets the button's visibility in both branches and replaces both click listeners,
     * so a recycled row never keeps the state of the dispatch it showed before.
     */
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, final Dispatch dispatch) {
        final TravelOrder model = dispatch.getOrderInfo();
        if (StringUtil.isBlank(model.getCreatePhotoId())){
            ((QMUIRadiusImageView) helper.getView(R.id.head_img)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.passenger_head_default));
        }else {
            if (model.getCreatePhotoId().contains("http")||model.getCreatePhotoId().contains("https")){
                loadImage((QMUIRadiusImageView) helper.getView(R.id.head_img),model.getCreatePhotoId());

            }else {
                loadImage((QMUIRadiusImageView) helper.getView(R.id.head_img), BaseSettings.getInstance().getBaseUrl()+"/"+ model.getCreatePhotoId());

            }
        }
        helper.getView(R.id.head_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.turnCall(mContext, model.getContactTel());
            }
        });

        // An execute state of 40 or more hides the action button: state 30 shows it, while 40 and
        // 50 hide it.
        if (dispatch.getExecuteState()>= 40){
            helper.getView(R.id.action_btn).setVisibility(View.GONE);
        }else {
            helper.getView(R.id.action_btn).setVisibility(View.VISIBLE);
        }

        // The first line is HTML, so Html.fromHtml turns its font tags into coloured spans; the
        // second line is plain text.
        helper.getTextView(R.id.des1_tv).setText(Html.fromHtml(getOrderDes1(model)));
        helper.getTextView(R.id.des2_tv).setText(getOrderDes2(model));
        helper.getView(R.id.action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anInterface!=null){
                    anInterface.onCancelOrder(dispatch);
                }
            }
        });

    }


    private void loadImage(final QMUIRadiusImageView iv, String url){
        // The default head serves as both the placeholder and the error image.
        ILoader.Options options = new ILoader.Options(R.drawable.passenger_head_default, R.drawable.passenger_head_default);
        // Bound to the view, so a load still pending when the row is bound again for another
        // passenger is dropped instead of showing that earlier head.
        ILFactory.getLoader().loadNet(iv, url, options);

    }

    /**
     * Produces the formatted time in orange, followed in grey by e.g. "3 人 拼车" for three people
     * sharing a ride, or "包车" for a chartered one.
     */
    private String getOrderDes1(TravelOrder order){
      return "<font color='#FF9900'>"+DateFormatUtil.formatPlanTime(order.getPlanTime()) +"</font>"
                +" <font color='#999999'>"+order.getHasPassenger()
                +" 人 "+ (order.getIsCarpool()?"拼车":"包车") +"</font>";
    }


    /**
     * Joins the start and destination with " 到 " ("to").
     */
    private String getOrderDes2(TravelOrder order){
        return order.getFromLocale() +" 到 "+order.getToLocale();
    }


}
