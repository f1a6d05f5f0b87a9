package com.jalvivik.awidget.awidget.imageloader;

import android.graphics.drawable.Drawable;

/**
 * Receives an image loaded by ILoader.loadNet(Context, ...).
 */
public interface LoadCallback {
    void onLoadReady(Drawable drawable);
}
