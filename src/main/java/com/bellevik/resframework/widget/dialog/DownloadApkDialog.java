/*
 * Full-screen dialog with a transparent background that shows download progress as a bar and a
 * percentage. The caller pushes progress through setProgressRate and may register a
 * CancelListener. That listener hears about the cancel button and about the double back press that
 * ends the process. When isForce is true the code does not make the cancel button visible.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevik.resframework.R;

public class DownloadApkDialog extends Dialog {

    private Context mContext;
    private View rootView;
    private TextView textView;
    private ProgressBar progressView;
    private CancelListener cancelListener = null;
    /**
     * Time in ms of the last back press that showed the hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long clickTime = 0;
    /**
     * Stays false with the one-argument constructor, so the cancel button is made visible.
     */
    private boolean isForce;

    public DownloadApkDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public DownloadApkDialog(Context context, boolean isForce) {
        super(context);
        this.mContext = context;
        this.isForce = isForce;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//除去标题
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//修改背景颜色为透明
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_download_apk, null);

        setContentView(rootView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The dialog cannot be cancelled by the back key or an outside touch; back presses are
        // handled by onKeyDown below instead.
        setCancelable(false);
        initView();
    }

    private void initView() {
        textView = (TextView) findViewById(R.id.processRate);
        progressView = (ProgressBar) findViewById(R.id.progressbar);
        TextView cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        if (!isForce) {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.cancle();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms with clickTime 0 shows the hint and stores 10000. A
            // second press at 11500 comes 1500 ms later, not over 2000, so the listener is told
            // and the process exits. A second press at 12500 would only show the hint again.
            if (System.currentTimeMillis() - clickTime > 2000) {
                Toast.makeText(getContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
                clickTime = System.currentTimeMillis();
            } else {
                if (cancelListener != null) {
                    cancelListener.cancle();
                }
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The views are looked up in onCreate, so this may only be called after the dialog has been
     * shown; the same number goes to the bar and into the text followed by a percent sign.
     */
    public void setProgressRate(int progressRate) {
        progressView.setProgress(progressRate);
        textView.setText("正在下载新版本  " + progressRate + "%");
    }

    public interface CancelListener {
        public void cancle();
    }

}
