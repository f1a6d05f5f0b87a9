/*
 * Chrome client that forwards progress and title updates to an optional IWebViewState listener,
 * shows JavaScript alerts as native dialogs and answers page file requests with a photo picker.
 * The newer onShowFileChooser and the legacy openFileChooser forms each store their callback.
 * openGallery then launches the picker, and callbackFile delivers the chosen paths as file URIs to
 * whichever callback is pending and clears it.
 */
package com.jalvivik.ahybrid.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.bingoogolapple.photopicker.rxpicker.RxPicker;

import com.jalvivik.ahybrid.AHybridConfig;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class AWebChromeClient extends WebChromeClient {
    /**
     * Pending single-file callback from the legacy openFileChooser forms; cleared after one
     * delivery.
     */
    private ValueCallback<Uri> mUploadMessage;
    public static final int FILECHOOSER_RESULTCODE = 10000;
    private IWebViewState iWebViewState;

    public void setOnWebViewStateListener(IWebViewState iWebViewState) {
        this.iWebViewState = iWebViewState;
    }

    /**
     * Pending multi-file callback from onShowFileChooser; cleared after one delivery.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private int alertTime = 0;
    /**
     * When false, alerts are confirmed at once without a dialog.
     */
    private boolean isShowAlert = true;
    private Activity mActivity;

    /**
     * The activity is the dialog context and starts the picker.
     */
    public AWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (iWebViewState != null) {
            iWebViewState.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        if (!isShowAlert) {
            result.confirm();
            return true;
        }
        // The dialog is titled with the page title and cannot be cancelled, so the only way out is
        // OK, which confirms the JsResult; returning true tells the web view this client handles
        // the alert.
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setTitle(view.getTitle());
        b.setMessage(message);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });

        b.setCancelable(false);
        b.create().show();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (iWebViewState != null) {
            iWebViewState.onReceivedTitle(view, title);
        }
    }

    // For Android >= 5.0
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        boolean multiselect = false;

        // Multi-select is used only when the page asks for MODE_OPEN_MULTIPLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            multiselect = true;
        }
        openGallery(multiselect);
        // Returning true means this client owns the callback and must call it, which callbackFile
        // does.
        return true;
    }

    // Legacy file chooser entry points, single selection only
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        boolean multiselect = false;
        openGallery(multiselect);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        boolean multiselect = false;
        openGallery(multiselect);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        boolean multiselect = false;
        openGallery(multiselect);
    }

    private void openGallery(boolean multiselect) {
        // Photos taken with the camera are written to this folder under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), AHybridConfig.TAKE_POHOTO_TEMP);
        // Allows up to 9 photos with multi-select, otherwise 1.
        RxPicker.of()
                .maxChooseCount(multiselect ? 9 : 1)
                .cameraFileDir(dir)
                .start(mActivity)
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(@NonNull ArrayList<String> selectedPhotos) throws Exception {
                        // An empty selection is reported as null, so the page sees a cancel rather
                        // than an empty array.
                        if (selectedPhotos.isEmpty()) {
                            callbackFile(null);
                        } else {
                            callbackFile(selectedPhotos);
                        }
                    }
                });
    }

    /**
     * Each callback takes exactly one value, so it is nulled after use; if both are pending, both
     * are answered.
     */
    private void callbackFile(ArrayList<String> uri) {
        if (mFilePathCallback != null) {
            if (uri == null) {
                mFilePathCallback.onReceiveValue(null);
            } else {
                Uri[] uris = new Uri[uri.size()];
                for (int i = 0; i < uri.size(); i++) {
                    uris[i] = Uri.parse("file://" + uri.get(i));
                }
                mFilePathCallback.onReceiveValue(uris);
            }
            mFilePathCallback = null;
        }
        if (mUploadMessage != null) {
            if (uri == null) {
                mUploadMessage.onReceiveValue(null);
            } else {
                // The legacy callback takes a single URI, so only the first path is sent.
                Uri uris = Uri.parse("file://" + uri.get(0));
                mUploadMessage.onReceiveValue(uris);
            }
            mUploadMessage = null;
        }
    }

}
