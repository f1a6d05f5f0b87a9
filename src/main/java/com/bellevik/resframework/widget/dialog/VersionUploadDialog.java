/*
 * Full-screen upgrade prompt that shows the new version in its title and a release description
 * below it. Both buttons dismiss the dialog and then report the choice through UploadListener: the
 * close button passes false and the upload button passes true. The close button is made visible
 * only when the update is not forced. A double back press ends the process and, unlike in
 * DownloadApkDialog, does not notify the listener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevik.resframework.R;

public class VersionUploadDialog extends Dialog {

    Context mContext;
    View rootView;
    TextView uploadVersionTitle;
    TextView uploadDescribe;
    private String versionStr;
    private String uplodDescribeStr;
    private UploadListener uploadListener = null;
    private long clickTime = 0;
    /**
     * Package-private and false with the one-argument constructor, which also leaves both strings
     * null.
     */
    boolean isForce;

    public VersionUploadDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public VersionUploadDialog(Context context, String versionStr, String uplodDescribeStr, boolean isForce) {
        super(context);
        this.mContext = context;
        this.uplodDescribeStr = uplodDescribeStr;
        this.versionStr = versionStr;
        this.isForce = isForce;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//除去标题
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//修改背景颜色为透明
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_version_upload, null);
        setContentView(rootView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The dialog cannot be cancelled by the back key or an outside touch, so it closes through
        // its buttons or through the back handling in onKeyDown.
        setCancelable(false);
        initView();
    }

    private void initView() {
        ImageView view = (ImageView) findViewById(R.id.closeBtn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (uploadListener != null) {
                    uploadListener.upload(false);
                }
            }
        });

        if (!isForce) {
            view.setVisibility(View.VISIBLE);
        }
        Button uoloadBtn = (Button) findViewById(R.id.uploadBtn);
        uoloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (uploadListener != null) {
                    uploadListener.upload(true);
                }
            }
        });
        uploadVersionTitle = (TextView) findViewById(R.id.uploadVersionTitle);
        uploadDescribe = (TextView) findViewById(R.id.uploadDescribe);
        uploadVersionTitle.setText("升级到新版本（" + versionStr + "）");
        // Each literal backslash followed by n in the description becomes a real line break, so
        // text received as Fix A\nFix B, in plain characters, shows on two lines.
        uploadDescribe.setText(uplodDescribeStr.replace("\\n", "\n"));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Uses the same two-second double-press rule as the download dialog: a second back
            // press within 2000 ms of the hint ends the process with System.exit(0), without
            // calling uploadListener.
            if (System.currentTimeMillis() - clickTime > 2000) {
                Toast.makeText(getContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
                clickTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface UploadListener {
        /**
         * isUpload is true from the upload button and false from the close button; these two
         * clicks are the only callers in this class.
         */
        public void upload(boolean isUpload);
    }

}
