/*
 * Lets the web page take a photo or pick one from the gallery, crop it square and upload it, then
 * hands the server's reply to a JavaScript handler. The chooser starts the camera or gallery and
 * registers this object in JsBridgeMixer under that request code. The result comes back through
 * executeTask, which sends a picked or shot image to startPhotoZoom and the crop result to
 * upLoadPhoto. Each step registers under its own code, so the calls run in a chain: pick or take,
 * then crop, then upload. On MIUI the crop output is a file, elsewhere it is inside the result
 * Intent, and startPhotoZoom and upLoadPhoto branch on the same check.
 */
package com.bellevik.taxidriver.hybrid.ex;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.ResApplication;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.utils.BitmapUtil;
import com.bellevik.taxidriver.utils.FileUtil;
import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.base.MyActivityManager;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.ahybrid.webview.AWebView;
import com.qmuiteam.qmui.util.QMUIDeviceHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadImgEx extends BaseEx {


    /**
     * Chooser menu, built once in the constructor against the activity that is current at that
     * moment.
     */
    QMUIDialog select;
    /**
     * Path of the file sent by the latest upload; onFinished deletes it.
     */
    String uploadFilePath = null;

    private String uploadUrl;


    public UploadImgEx(AWebView webView, String url, String callBackFun) {
        super(webView, callBackFun);
        // The endpoint is the configured domain followed directly by url with no separator added,
        // so url must supply any slash between them.
        uploadUrl = BaseSettings.getInstance().getDomainUrl() + url;
        init();
    }

    private void init() {
        List<String> strings = new ArrayList<String>();
        strings.add("拍照");
        strings.add("从相册选择");


        // The dialog binds to the activity that is current at construction, so create this object
        // while that activity is in front; item indexes follow the order of strings, 0 for the
        // camera and 1 for the gallery.
        select = new QMUIDialog.MenuDialogBuilder(MyActivityManager.getInstance().currentActivity())
                .addItems(strings.toArray(new String[strings.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 调用相机拍照
                                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MyActivityManager.getInstance().currentActivity(), MyActivityManager.getInstance().currentActivity().getPackageName() + ".fileprovider",
                                            new File(JsBridgeConstants.IMAGE_FILE_PATH, JsBridgeConstants.IMAGE_FILE_NAME)));
                                    MyActivityManager.getInstance().currentActivity().startActivityForResult(intent1, JsBridgeConstants.REQUESTCODE_TAKE);
                                } else {
                                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(JsBridgeConstants.IMAGE_FILE_PATH, JsBridgeConstants.IMAGE_FILE_NAME)));
                                    MyActivityManager.getInstance().currentActivity().startActivityForResult(intent1, JsBridgeConstants.REQUESTCODE_TAKE);
                                }
                                // addBaseEx ignores a key that is already present, so this
                                // registers only if no other task holds the camera code.
                                JsBridgeMixer.getInstance().addBaseEx(String.valueOf(JsBridgeConstants.REQUESTCODE_TAKE), UploadImgEx.this);
                                break;
                            case 1:
                                // The chosen image comes back as the data URI of the result
                                // Intent, which the REQUESTCODE_PICK branch of executeTask reads.
                                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                MyActivityManager.getInstance().currentActivity().startActivityForResult(intent2, JsBridgeConstants.REQUESTCODE_PICK);

                                JsBridgeMixer.getInstance().addBaseEx(String.valueOf(JsBridgeConstants.REQUESTCODE_PICK), UploadImgEx.this);
                        }
                        dialog.dismiss();
                    }
                })
                .create();
    }

    private void show() {
        select.show();
    }

    // 验证权限并展示选择对话框
    public void checkPermissionsShow() {
        // If either permission is missing both are requested; RxPermissions emits one Boolean that
        // is true only when all of them are granted.
        final String[] permissionNames = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,};
        RxPermissions rxPermissions = new RxPermissions(MyActivityManager.getInstance().currentActivity());
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            rxPermissions.request(permissionNames).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean granted) throws Exception {
                    if (granted) {
                        show();
                    } else {
                        ToastUtil.show("你拒绝了照相相关权限!");
                    }
                }
            });
        } else {
            show();
        }
    }


    private View getContentView(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout content = (FrameLayout) viewGroup.findViewById(android.R.id.content);
        View myView = content.getChildAt(0);
        return myView;
    }

    public void hide() {
        select.dismiss();
    }


    @Override
    public void executeTask(JSONObject dataJobj) {
        // dataJobj must carry the request code under "type" and the result Intent under "data";
        // fastjson's getIntValue gives 0 when type is missing, which matches no case.
        int type = dataJobj.getIntValue("type");
        Intent data = dataJobj.getObject("data", Intent.class);
        switch (type) {
            // 如果是直接从相册获取
            case JsBridgeConstants.REQUESTCODE_PICK:
                // With no result Intent the chain stops here.
                if (data != null) {
                    startPhotoZoom(MyActivityManager.getInstance().currentActivity(), data.getData());
                }
                break;

            case JsBridgeConstants.REQUESTCODE_TAKE:
                // 如果是调用相机拍照时
                File temp = new File(JsBridgeConstants.IMAGE_FILE_PATH + JsBridgeConstants.IMAGE_FILE_NAME);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    startPhotoZoom(MyActivityManager.getInstance().currentActivity(), FileProvider.getUriForFile(MyActivityManager.getInstance().currentActivity(), MyActivityManager.getInstance().currentActivity().getPackageName() + ".fileprovider",
                            temp));
                } else {
                    startPhotoZoom(MyActivityManager.getInstance().currentActivity(), Uri.fromFile(temp));
                }
                break;

            case JsBridgeConstants.REQUESTCODE_CUTTING:
                // 取得裁剪后的图片
                if (data != null) {
                    upLoadPhoto(data);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 裁剪图片方法实现
     *
     * @param activity
     * @param uri
     */
    public void startPhotoZoom(Activity activity, Uri uri) {

        // Launches the system crop activity for a 1:1 image; its answer comes back under
        // REQUESTCODE_CUTTING, for which this object registers at the end.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // On MIUI the crop writes a JPEG to MI_CROP_TEMP; elsewhere it returns a 300x300 bitmap
        // under the "data" extra of the result Intent, and upLoadPhoto must take the same branch
        // to find the image.
        if (QMUIDeviceHelper.isMIUI()) {
            //兼容小米
            intent.putExtra("output", Uri.parse("file:///" + JsBridgeConstants.MI_CROP_TEMP));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }else {
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the crop app read the content URI that the camera branch passes on Android N
            // and later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, JsBridgeConstants.REQUESTCODE_CUTTING);

        JsBridgeMixer.getInstance().addBaseEx(String.valueOf(JsBridgeConstants.REQUESTCODE_CUTTING), this);
    }


    public void upLoadPhoto(Intent data) {
        // Copies of the view and callback name taken now, so the asynchronous reply reaches the
        // page that started this upload even if the public fields are reassigned meanwhile.
        AWebView temp_webView = webView;
        String temp_callBackFun = callBackFun;
        LoadingMini.getInstance().showLoading("正在上传...", true);
        if (QMUIDeviceHelper.isMIUI()) {
            uploadFilePath = JsBridgeConstants.MI_CROP_TEMP;
        }else {
            // 取出数据并转成流，保存到指定路径
            Bitmap bitmap = data.getParcelableExtra("data");

            // The bitmap from the "data" extra is saved to a temp file so it can be sent as a
            // multipart file part.
            uploadFilePath = BitmapUtil.saveBitMapToFile(ABaseApplication.instance().getBaseContext(),
                    "img_temp", "imgTemp.jpg", bitmap, true);
        }
        // An empty path means there is nothing to send; the loading indicator is hidden here
        // because no request runs, so onFinished won't.
        if (StringUtil.IsEmptyOrNullString(uploadFilePath)) {
            Toast.makeText(x.app(), "图片路径异常", Toast.LENGTH_LONG).show();
            LoadingMini.getInstance().hideLoading();
            return;
        }
        RequestParams params = new RequestParams(uploadUrl);
        params.setMultipart(true);
        //添加head
        List<Cookie> cookieList = ResApplication.instance().getMemoryCookieStore().getCookies();
        String cookieHeader = null;
        if (!cookieList.isEmpty()) {
            cookieHeader = cookieList.get(0).toString() + "; path=" + cookieList.get(0).path() + "; HttpOnly";
        }
        // 如果上传文件需要登入
        if (!StringUtil.IsEmptyOrNullString(cookieHeader))
            params.addHeader("Cookie", cookieHeader);
        // The image is sent as the multipart part named "file".
        params.addBodyParameter("file", new File(uploadFilePath), null);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The server's message is shown whatever the outcome; only a successful reply
                // calls the page's handler, with its data field cast to String.
                ResponseEntity entity = JSON.parseObject(result, ResponseEntity.class);
                // 上传成功后把返回的数据回传给h5
                Toast.makeText(x.app(), entity.getMsg(), Toast.LENGTH_LONG).show();
                if (entity.isSuccess())
                    temp_webView.callHandler(temp_callBackFun, (String) entity.getData(), null);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel: removes the camera temp file if it exists
                // and the uploaded file, then hides the loading indicator.
                String filePath = JsBridgeConstants.IMAGE_FILE_PATH + JsBridgeConstants.IMAGE_FILE_NAME;
                if (FileUtil.isFileExist(filePath)) {
                    FileUtil.deleteFile(filePath);
                }
                FileUtil.deleteFile(uploadFilePath);
                LoadingMini.getInstance().hideLoading();
            }
        });

    }


    /**
     * 取出裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            new BitmapDrawable(null, bitmap);
        }
    }
}
