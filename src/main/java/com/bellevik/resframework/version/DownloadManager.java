/*
 * Runs the update prompt. It first makes sure external storage read and write permissions are
 * held, and asks for them through the current activity when they are not. With permission it shows
 * the version dialog. A refusal shows a dialog that closes only by confirming, and confirming
 * exits the app. Accepting the update starts DownloadAsyncTask with the version URL and a target
 * path in an update folder on external storage, and DownloadInstall receives its events. Declining
 * reports to the listener at once.
 */
package com.bellevik.resframework.version;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.bellevik.resframework.module.Version;
import com.bellevik.resframework.widget.dialog.VersionUploadDialog;
import com.jalvivik.acore.base.MyActivityManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;

public class DownloadManager {

    /**
     * 下载APK
     *
     * @param context
     * @param apkName
     */
    public static void showNoticeDialog(Context context, Version version, String apkName, VersionListener listener) {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Permissions are requested from whatever activity is in front, not from the context
        // passed in.
        final RxPermissions rxPermissions = new RxPermissions(MyActivityManager.getInstance().currentActivity());
        // When both are already granted, the request is skipped and the update dialog is shown
        // directly.
        if (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showDialog(context, version, apkName, listener);
            return;
        }
        // RxPermissions emits true only when every requested permission is granted.
        rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    showDialog(context, version, apkName, listener);
                } else {
                    new QMUIDialog.MessageDialogBuilder(MyActivityManager.getInstance().currentActivity())
                            .setTitle("权限提醒")
                            .setMessage("你拒绝了软件更新需要的权限,请到系统开启软件权限授权！")
                            .setCancelable(false)
                            .addAction("确定", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    MyActivityManager.getInstance().appExit(context);
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
    }
    /**
     * API 9 and later open the app's details screen through a package URI. Older versions name the
     * settings component and pass the package as an extra. The two conditions cover every SDK
     * level, so one branch always applies.
     */
    private static void turnSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    private static void showDialog(Context context, Version version, String apkName, VersionListener listener){
        String verNum = version.getVersion();
        String verInfo = version.getMessage();
        VersionUploadDialog dialog = new VersionUploadDialog(context, verNum, verInfo, version.isForce());
        dialog.setUploadListener(new VersionUploadDialog.UploadListener() {
            @Override
            public void upload(boolean flag) {
                if (!flag) {
                    if (listener != null) {
                        // A declined forced update reports true, and a declined optional one
                        // reports false.
                        if (version.isForce()) {
                            listener.onVersionCheckOver(true);
                        } else {
                            listener.onVersionCheckOver(false);
                        }
                    }
                } else {
                    // Ends with a separator so DownloadInstall can append apkName to it, which
                    // gives the same path as apkPath below.
                    String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "update" + File.separator;
                    DownloadInstall downloadInstall = new DownloadInstall(context, sdcardPath, version.getMessage(), apkName, version.isForce(), listener);
                    String url = version.getUrl();
                    String apkPath = sdcardPath + apkName;
                    DownloadAsyncTask asyncTask = new DownloadAsyncTask(downloadInstall);
                    // The task receives the URL first and the destination file second.
                    asyncTask.execute(new String[]{url, apkPath});
                }
            }
        });
        dialog.show();
    }
}
