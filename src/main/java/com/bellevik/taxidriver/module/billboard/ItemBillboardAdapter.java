/*
 * Binds each DriverStatistics row of the billboard list: a head image, a line of driver name and
 * car number joined by a dot, and today's order count with the number coloured.
 */
package com.bellevik.taxidriver.module.billboard;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.DriverStatistics;
import com.bellevik.taxidriver.R;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.awidget.imageloader.ILFactory;
import com.jalvivik.awidget.awidget.imageloader.ILoader;
import com.jalvivik.awidget.awidget.imageloader.LoadCallback;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class ItemBillboardAdapter extends BGARecyclerViewAdapter<DriverStatistics>{

    public ItemBillboardAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_rv_billboard);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, DriverStatistics model) {
        // A blank photo id shows the default head image directly. An id containing "http" is used
        // as a full URL; any other id is joined to the base URL with a slash, so "img/7.jpg"
        // becomes the base URL plus "/img/7.jpg".
        if (!StringUtil.isBlank(model.getPhotoId())) {
            if (!model.getPhotoId().contains("http") && !model.getPhotoId().contains("https")) {
                loadImage(helper.getView(R.id.head_img), BaseSettings.getInstance().getBaseUrl() + "/" + model.getPhotoId());
            } else {
                loadImage(helper.getView(R.id.head_img), model.getPhotoId());
            }
        } else {
            ((QMUIRadiusImageView) helper.getView(R.id.head_img)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.driver_head_default));
        }

        helper.getTextView(R.id.driver_des_tv).setText(model.getDriverName() + "." + model.getCarNO());
        // The count sits in a font tag so Html.fromHtml renders it in a colour apart from the
        // surrounding text.
        String orderCountHtml = "今日已接<font color='#FF9900'>" + model.getOrderCount() + "</font>单";
        helper.getTextView(R.id.order_count_tv).setText(Html.fromHtml(orderCountHtml));

    }

    private void loadImage(final QMUIRadiusImageView imageView, String url) {
        // The default head image fills both loader options; the loaded drawable replaces it in the
        // callback once ready.
        ILoader.Options options = new ILoader.Options(R.drawable.driver_head_default, R.drawable.driver_head_default);
        ILFactory.getLoader()
                .loadNet(mContext, url, options, new LoadCallback() {
                    @Override
                    public void onLoadReady(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });
    }
}
