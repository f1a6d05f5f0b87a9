/*
 * Binds each open travel order as a row that offers it to the driver. The row shows an avatar, a
 * contact name, a description line, the start and destination each prefixed by the getFcName and
 * getTcName values, and a fixed metered-fare label. The action button hands the order to the
 * optional snatch listener. notifyDataSetChangedOnlyVisible lets a caller redraw only the rows
 * currently on screen instead of the whole list.
 */
package com.bellevik.taxidriver.module.task.order;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.utils.DateFormatUtil;
import com.bellevik.taxidriver.R;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.awidget.imageloader.ILFactory;
import com.jalvivik.awidget.awidget.imageloader.ILoader;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class ItemOrderTaskListAdapter extends BGARecyclerViewAdapter<TravelOrder> {
    /**
     * Receives the order whose action button was tapped.
     */
    public interface SnatchOrderInterface{
        void onSnatchOrder(TravelOrder travelOrder);
    }

    /**
     * Null with the one-argument constructor; the action button then does nothing.
     */
    private SnatchOrderInterface anInterface;


    public ItemOrderTaskListAdapter(RecyclerView recyclerView, SnatchOrderInterface anInterface) {
        super(recyclerView, R.layout.item_rv_order_task_list);
        this.anInterface=anInterface;
    }

    public ItemOrderTaskListAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_rv_order_task_list);
    }


    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, final TravelOrder model) {
        // A blank photo id shows the default head, an id containing "http" is loaded as it is, and
        // any other id is appended to the base URL after a slash.
        if (StringUtil.isBlank(model.getCreatePhotoId())){
            ((QMUIRadiusImageView) helper.getView(R.id.head_img)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.passenger_head_default));
        }else {
            if (model.getCreatePhotoId().contains("http")||model.getCreatePhotoId().contains("https")){
                loadImage((QMUIRadiusImageView) helper.getView(R.id.head_img),model.getCreatePhotoId());

            }else {
                loadImage((QMUIRadiusImageView) helper.getView(R.id.head_img), BaseSettings.getInstance().getBaseUrl()+"/"+ model.getCreatePhotoId());

            }
        }
        // A blank contact name is shown as "匿名" (anonymous).
        helper.getTextView(R.id.passenger_name_tv).setText(StringUtil.isBlank(model.getContactName()) ? "匿名" : model.getContactName());
        helper.getTextView(R.id.order_des_tv).setText(Html.fromHtml(getOrderDes(model)));
        // Each end of the trip is shown as two parts joined by a dot, e.g. "A.B", where A is
        // getFcName() and B is the start locale.
        helper.getTextView(R.id.from_locale_tv).setText(model.getFcName()+"."+model.getFromLocale());
        helper.getTextView(R.id.to_locale_tv).setText(model.getTcName()+"."+model.getToLocale());
        // Every order shows the same fixed price label "打表计费" (metered fare).
        helper.getTextView(R.id.order_price_tv).setText("打表计费");
        helper.getView(R.id.action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anInterface!=null){
                    anInterface.onSnatchOrder(model);
                }
            }
        });

    }

    /**
     * Requires a LinearLayoutManager, because both lookups cast to it. It refreshes the visible
     * range inclusively: with a first position of 2 and a last of 5 it notifies 2, 3, 4 and 5, and
     * off-screen rows rebind when they scroll in.
     */
    public void notifyDataSetChangedOnlyVisible(RecyclerView recyclerView){
        int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItem=((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        for (int i = firstVisibleItem; i < lastVisibleItem+1; i++) {
            notifyItemChangedWrapper(i);
        }
    }


    private void loadImage(final QMUIRadiusImageView iv, String url){
        ILoader.Options options = new ILoader.Options(R.drawable.passenger_head_default, R.drawable.passenger_head_default);
        // Bound to the view, so a load still pending when the row is bound again for another
        // passenger is dropped instead of showing that earlier head.
        ILFactory.getLoader().loadNet(iv, url, options);

    }

    /**
     * Produces the time, the passenger count and the ride type as plain text, then the distance in
     * an orange font tag. A distance of "2km" ends the line with "距你2km" ("2km from you"); a blank
     * distance leaves the tag empty, so nothing extra appears.
     */
    private String getOrderDes(TravelOrder order){
        String distance="";

        if (!StringUtil.isBlank(order.getDistance())){
            distance="距你" + order.getDistance();
        }
        return DateFormatUtil.formatPlanTime(order.getPlanTime())+" "+order.getHasPassenger()
                +" 人 "+ (order.getIsCarpool()?"拼车":"包车") +" <font color='#FF9900'>"+distance+"</font>";
    }





}
