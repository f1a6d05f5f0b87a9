package com.jalvivik.awidget.awidget.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads images from the network. Get the app's loader from ILFactory.getLoader().
 */
public interface ILoader {

    /**
     * Loads the image at url into the view, showing the options' loading image meanwhile and its
     * error image when loading fails. Null options use AWidgetConfig's defaults.
     */
    void loadNet(ImageView target, String url, Options options);

    /**
     * Loads the image at url and hands it to the callback on the main thread. When loading fails
     * the callback gets the options' error image instead, if there is one; otherwise it is not
     * called. Null options use AWidgetConfig's defaults.
     */
    void loadNet(Context context, String url, Options options, LoadCallback callback);

    /**
     * Drawable resources to show while loading and when loading fails; -1 for none.
     */
    class Options {
        static final int RES_NONE = -1;

        final int loadingResId;
        final int loadErrorResId;

        public Options(int loadingResId, int loadErrorResId) {
            this.loadingResId = loadingResId;
            this.loadErrorResId = loadErrorResId;
        }
    }
}
