/*
 * Shows a welcome advert with a skip button and reports both taps to one OnWelcomeAdInterface,
 * which setOnSkipClickListener registers for skip and ad clicks alike. setAd loads the picture
 * from a URL and stores the click target. A tap on the image passes that target on only when it is
 * not blank, while a tap on skip goes to the callback whenever one is set.
 */
package com.bellevik.resframework.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.resframework.R;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.awidget.imageloader.ILFactory;
import com.jalvivik.awidget.awidget.imageloader.ILoader;

public class WelcomeAdView extends LinearLayout {

    ImageView adImageView;
    /**
     * Empty until setAd stores a target, so image taps before a successful setAd are swallowed by
     * the blank check.
     */
    String target = "";

    private OnWelcomeAdInterface adInterface;

    public WelcomeAdView(Context context) {
        super(context);
    }

    public WelcomeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates view_welcome with this view as parent and attaches it, so the findViewById
        // lookups in initView can find skipBtn and welcomeAdImg; initView has to run after this
        // inflate.
        mInflater.inflate(R.layout.view_welcome, this, true);
        initView();
    }

    public WelcomeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {

        TextView skipBtn = (TextView) findViewById(R.id.skipBtn);
        skipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adInterface != null) {
                    adInterface.onSkipClick();
                }
            }
        });

        adImageView = (ImageView) findViewById(R.id.welcomeAdImg);
        adImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isBlank(target)) {
                    return;
                }

                if (adInterface != null) {
                    adInterface.onAdClick(target);
                }
            }
        });
    }

    public void setAd(String picUrl, String target) {
        // An empty URL returns before anything changes, so the image keeps its visibility and any
        // earlier target stays in place.
        if (StringUtil.isEmpty(picUrl)) {
            return;
        }

        adImageView.setVisibility(View.VISIBLE);

        // 广告图
        ILoader.Options opt2 = new ILoader.Options(R.drawable.pic_nor_m, R.drawable.pic_nor_m);
        // The same drawable is passed as both options arguments while the network image loads into
        // adImageView.
        ILFactory.getLoader().loadNet(adImageView, picUrl, opt2);

        this.target = target;
    }

    public void setOnSkipClickListener(OnWelcomeAdInterface adInterface) {
        this.adInterface = adInterface;
    }

    public interface OnWelcomeAdInterface {
        void onSkipClick();

        void onAdClick(String target);
    }
}
