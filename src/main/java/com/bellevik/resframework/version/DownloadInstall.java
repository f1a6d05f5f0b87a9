/*
 * Turns download events into UI. Preparation creates the target folder and shows a progress
 * dialog; its cancel button sets the flag that onCancel reports. Progress goes to that dialog.
 * Completion closes the dialog and either launches the package installer or shows a toast. In both
 * cases the listener is told five seconds later that the check is over.
 */
package com.bellevik.resframework.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.widget.dialog.DownloadApkDialog;

import java.io.File;

public class DownloadInstall implements DownloadCallback {
    private Context mContext;
    private DownloadApkDialog downloadApkDialog;
    private ProgressBar progressView;
    private TextView textView;
    private LayoutInflater inflater;

    /**
     * Folder path joined directly with apkName, so it must end with a separator.
     */
    private String apkPath;//APK文件保存的位置
    private String apkName;//文件的名字
    private String apkVersion;
    private boolean interceptFlag = false;
    private boolean isForce = false;//是否强制更新
    private VersionListener listener = null;

    public DownloadInstall(Context mContext, String apkPath, String apkVersion, String apkName, boolean isForce, VersionListener listener) {
        this.mContext = mContext;
        this.apkPath = apkPath;
        this.apkName = apkName;
        this.apkVersion = apkVersion;
        this.isForce = isForce;
        this.listener = listener;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public boolean onCancel() {
        return interceptFlag;
    }

    @Override
    public void onChangeProgress(int addProgress) {
        if (downloadApkDialog != null) {
            downloadApkDialog.setProgressRate(addProgress);
        }
    }

    @Override
    public void onCompleted(boolean success, String msg) {
        if (downloadApkDialog != null) {
            downloadApkDialog.dismiss();
        }
        if (success) {
            installApk();
        } else {
            ToastUtil.showLong(mContext, msg + "\n程序将在5秒后自动退出！");
        }

        // The delayed callback runs on this new thread, not the UI thread. The finally block sends
        // it even if the sleep is interrupted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                } finally {
                    if (listener != null) {
                        listener.onVersionCheckOver(true);
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDownloadPreare() {
        File fileDir = new File(apkPath);
        if (!fileDir.exists()) {
            // mkdir creates only the last folder level, so the parent folder must already exist.
            fileDir.mkdir();
        }

        downloadApkDialog = new DownloadApkDialog(mContext, isForce);
        downloadApkDialog.setCancelListener(new DownloadApkDialog.CancelListener() {
            @Override
            public void cancle() {
                interceptFlag = true;
                if (listener != null) {
                    listener.onVersionCheckOver(false);
                }
            }
        });
        downloadApkDialog.show();
    }

    /**
     * 下载完成后 安装对应的APK
     */
    private void installApk() {
        File apkFile = new File(apkPath + apkName);
        if (!apkFile.exists()) {
            // A missing file skips the install silently, but the delayed listener call still
            // fires.
            return;
        }
        //开启一个activity
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required when starting an activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 a file URI handed to another app is rejected, so a FileProvider content URI
        // with read permission is used instead. Its authority must match a provider declared as
        // the package name plus .fileprovider.
        if (Build.VERSION.SDK_INT >= 24) { // 7.0 版本之后启用
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }
}
