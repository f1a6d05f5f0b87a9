/*
 * Keeps one app-wide loading dialog bound to whichever activity MyActivityManager reports as
 * current. Every show call and hideLoading first compare that activity with the stored one and
 * build a new LoadingMiniDialog when it has changed, so the dialog opens over the current screen.
 * The plain showLoading methods leave an open dialog untouched, while the OrChangeMessage variants
 * also update its text.
 */
package com.bellevik.resframework.widget.dialog;

import android.app.Activity;

import com.jalvivik.acore.base.MyActivityManager;

/**
 * loading 单例 加载框
 */

public class LoadingMini {
    /**
     * The dialog built for nowActivity; it is replaced, not dismissed, when the current activity
     * changes.
     */
    private LoadingMiniDialog dialog;
    private static LoadingMini instance;
    private Activity nowActivity = null;

    public static LoadingMini getInstance() {
        if (instance == null) {
            synchronized (LoadingMini.class) {
                if (null == instance) {
                    instance = new LoadingMini();
                }
            }
        }
        return instance;
    }

    private LoadingMini() {
        createDialLog();
    }

    //如果当前activity有变化从新创建
    private void createDialLog() {
        if (nowActivity == null || !nowActivity.equals(MyActivityManager.getInstance().currentActivity())) {
            nowActivity = MyActivityManager.getInstance().currentActivity();
            dialog = new LoadingMiniDialog(nowActivity);
        }
    }

    public void showLoading(String message) {
        createDialLog();
        // show() runs the dialog's onCreate on first display, which creates the message view and
        // resets cancelable to false, so the message and the flag are set only after it.
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setMessage(message);
            dialog.setCancelable(true);
        }
    }

    public void showLoading(String message, boolean cancelable) {
        createDialLog();
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
        }
    }

    public void showLoadingOrChangeMessage(String message) {
        createDialLog();
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCancelable(true);
        }
        // Runs whether or not the dialog was already open, so an open dialog gets the new text but
        // keeps its existing cancelable flag.
        dialog.setMessage(message);
    }

    public void showLoadingOrChangeMessage(String message, boolean cancelable) {
        createDialLog();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
    }

    public void hideLoading() {
        // Dismisses the dialog that was shown, also when another activity has come to the front
        // since; a destroyed activity has already taken its dialog's window with it.
        if (!nowActivity.isDestroyed()) {
            dialog.dismiss();
        }
        createDialLog();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        // Before the dialog's first show, this value is overwritten by the false that onCreate
        // sets.
        dialog.setCancelable(cancelable);
    }
}
