/*
 * Adapts the two ILoader calls to xUtils' image manager. The view form lets x.image().bind show
 * the loading and failure images itself, while the callback form loads a Drawable and finds the
 * error image on its own. Both turn the loader's Options into xUtils ImageOptions through
 * toImageOptions, and null options fall back to AWidgetConfig's images through orDefault.
 */
package com.jalvivik.awidget.awidget.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;

import com.jalvivik.awidget.config.AWidgetConfig;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The ILoader on xUtils' image manager (x.image()), which caches in memory and on disk. xUtils
 * must have been initialised (x.Ext.init) by the application.
 */
class XImageLoader implements ILoader {
    private static final String TAG = "XImageLoader";

    @Override
    public void loadNet(ImageView target, String url, Options options) {
        // toImageOptions applies orDefault itself, so options may be null here.
        x.image().bind(target, url, toImageOptions(options));
    }

    @Override
    public void loadNet(final Context context, String url, Options options, final LoadCallback callback) {
        // Resolved once, before the load, because onError has to read the same loadErrorResId that
        // toImageOptions used, and the caller's options may be null.
        final Options opts = orDefault(options);
        x.image().loadDrawable(url, toImageOptions(opts), new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                if (callback != null) {
                    callback.onLoadReady(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.w(TAG, "image not loaded: " + ex);
                // The error image reaches the callback only when one is set; with RES_NONE (-1)
                // onError only logs and the callback is never called.
                if (callback != null && opts.loadErrorResId != Options.RES_NONE) {
                    Drawable error = ContextCompat.getDrawable(context, opts.loadErrorResId);
                    // getDrawable may give null for the id, and then nothing is passed on.
                    if (error != null) {
                        callback.onLoadReady(error);
                    }
                }
            }

            // Cancellation and completion do nothing: only success and error reach the callback.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * A null means AWidgetConfig's loading and error images, read at each call; a caller's Options
     * is returned as it is.
     */
    private static Options orDefault(Options options) {
        return options != null ? options : new Options(AWidgetConfig.IL_LOADING_RES, AWidgetConfig.IL_ERROR_RES);
    }

    private static ImageOptions toImageOptions(Options options) {
        Options opts = orDefault(options);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // -1 leaves the builder's default for that state, so new Options(someId, -1) sets only a
        // loading image.
        if (opts.loadingResId != Options.RES_NONE) {
            builder.setLoadingDrawableId(opts.loadingResId);
        }
        if (opts.loadErrorResId != Options.RES_NONE) {
            builder.setFailureDrawableId(opts.loadErrorResId);
        }
        return builder.build();
    }
}
