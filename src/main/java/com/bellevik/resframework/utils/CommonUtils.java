package com.bellevik.resframework.utils;

import android.os.SystemClock;

public class CommonUtils {
    /**
     * A click within this many milliseconds of the last accepted one is a fast double click.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    private static long lastClickTime = -DOUBLE_CLICK_INTERVAL;

    /**
     * True when this click follows the last accepted one too closely and should be ignored. Only
     * accepted clicks (false) start a new interval, so the taps of a burst are refused until 500 ms
     * have passed since the accepted one.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        if (elapsed < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
