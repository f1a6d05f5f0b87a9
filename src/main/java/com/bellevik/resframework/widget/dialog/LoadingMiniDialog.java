/*
 * Full-width dialog with a loading animation and a message line, sized to the screen height minus
 * the status bar. A tap anywhere on its content dismisses it only while the cancelable flag is
 * set. LoadingMini drives it and sets the message and the flag after show().
 */
package com.bellevik.resframework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellevik.resframework.R;
import com.jalvivik.acore.utils.DisplayUtil;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingMiniDialog extends Dialog {

    private View rootView;
    private TextView messageTv;
    private AVLoadingIndicatorView loadingAvi;
    /**
     * The overridden setCancelable writes only this flag and does not pass it on to Dialog, so the
     * flag governs taps on the content view, not Dialog's own cancel handling.
     */
    private boolean cancelable = false;

    public LoadingMiniDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//除去标题
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//修改背景颜色为透明
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_loading_mini, null);
        setContentView(rootView);
        int contentHeight = DisplayUtil.getScreenHeight(getContext())-DisplayUtil.getStatusBarHeight(getContext());
        // Example: a 1920 px screen with a 72 px status bar gives a height of 1848; if both sizes
        // come back 0, the window falls back to MATCH_PARENT.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, contentHeight == 0 ? WindowManager.LayoutParams.MATCH_PARENT : contentHeight);
        // Clears the flag on every creation, so a value set before the first show is lost.
        setCancelable(false);
        initView();
    }

    private void initView() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
        loadingAvi = (AVLoadingIndicatorView) findViewById(R.id.loadingAvi);
        loadingAvi.show();
        messageTv = (TextView) findViewById(R.id.messageTv);
    }

    public void setMessage(String message) {
        // messageTv exists only after onCreate, so a message set before the first show is dropped
        // rather than failing.
        if (messageTv != null) {
            messageTv.setText(message);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
