/*
 * Binds each dispatch as a passenger head row showing the order's avatar and the tail of the
 * contact number, and lets the user pick one row. fillData reads the order from the model's
 * dispatch and chooses a default image, a full URL or a base-URL path for the avatar. It styles
 * the row by the model's selected flag and installs a click listener. A click on an unselected row
 * clears the flag on every model, sets it on the clicked one, redraws the list and then reports
 * the position and dispatch to the optional listener. The selection state lives in the
 * ItemOrderHeadModel objects, not in the adapter.
 */
package com.bellevik.taxidriver.module.task.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.Dispatch;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.taxidriver.R;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.awidget.imageloader.ILFactory;
import com.jalvivik.awidget.awidget.imageloader.ILoader;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class ItemOrderHeadListAdapter extends BGARecyclerViewAdapter<ItemOrderHeadModel> {
    /**
     * Receives the position and dispatch of a row right after it becomes the selected one; it is
     * not called for a click on the row that is already selected.
     */
    public interface OrderSelectChangedInterface{
        void onSelectChange(int pos, Dispatch dispatch);
    }

    /**
     * Null when the one-argument constructor is used; clicks then still change the selection, but
     * no listener is told.
     */
    private OrderSelectChangedInterface anInterface;


    public ItemOrderHeadListAdapter(RecyclerView recyclerView, OrderSelectChangedInterface anInterface) {
        super(recyclerView, R.layout.item_rv_order_head_list);
        this.anInterface=anInterface;
    }

    public ItemOrderHeadListAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_rv_order_head_list);
    }


    /**
     * Runs again on every rebind, so the styling and click listener are replaced each time and the
     * captured position is the one from that bind.
     */
    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final ItemOrderHeadModel itemOrderHeadModel) {
        TravelOrder order = itemOrderHeadModel.getDispatch().getOrderInfo();
        if (StringUtil.isBlank(order.getCreatePhotoId())){
            ((QMUIRadiusImageView) helper.getView(R.id.head_img)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.passenger_head_default));
        }else {
            // Ids containing "http" are loaded as full URLs; any other id is treated as a server
            // path, e.g. "head/7.png" becomes the base URL plus "/head/7.png".
            if (order.getCreatePhotoId().contains("http")||order.getCreatePhotoId().contains("https")){
                loadImage((QMUIRadiusImageView) helper.getView(R.id.head_img),order.getCreatePhotoId());

            }else {
                loadImage((QMUIRadiusImageView) helper.getView(R.id.head_img), BaseSettings.getInstance().getBaseUrl()+"/"+ order.getCreatePhotoId());

            }
        }


        // Shows the contact number from its eighth character on, so 13812345678 displays as 5678;
        // the number needs at least seven characters.
        helper.getTextView(R.id.tel).setText(order.getContactTel().substring(7));
        // Both branches set the border, the text colour and the indicator, because a recycled row
        // view keeps the look of whatever row it showed last.
        if (itemOrderHeadModel.isSelected()){
            helper.getView(R.id.head_border_layout).setBackgroundResource(R.drawable.order_head_selected_bg);
            helper.getTextView(R.id.tel).setTextColor(mContext.getResources().getColor(R.color.week_stress));
            helper.getView(R.id.selected_layout).setBackgroundResource(R.color.week_stress);

        }else {
            helper.getView(R.id.head_border_layout).setBackgroundResource(R.drawable.order_head_normal_bg);
            helper.getTextView(R.id.tel).setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
            helper.getView(R.id.selected_layout).setBackgroundResource(R.color.transparency);
        }


        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected does nothing, so the listener is not
                // told twice about the same choice.
                if (itemOrderHeadModel.isSelected()){
                    return;
                }else {
                    for (ItemOrderHeadModel model:getData()){
                        model.setSelected(false);
                    }
                }
                itemOrderHeadModel.setSelected(true);
                // The whole list is redrawn because the previously selected row, wherever it sits,
                // must lose its highlight.
                notifyDataSetChangedWrapper();
                if (anInterface!=null){
                    anInterface.onSelectChange(position, itemOrderHeadModel.getDispatch());
                }
            }
        });
    }


    /**
     * The default head is both the placeholder and the error image, so a pending or failed load
     * still shows an avatar.
     */
    private void loadImage(final QMUIRadiusImageView iv, String url){
        ILoader.Options options = new ILoader.Options(R.drawable.passenger_head_default, R.drawable.passenger_head_default);
        // Bound to the view, so a load still pending when the row is bound again for another
        // passenger is dropped instead of showing that earlier head.
        ILFactory.getLoader().loadNet(iv, url, options);

    }

}
