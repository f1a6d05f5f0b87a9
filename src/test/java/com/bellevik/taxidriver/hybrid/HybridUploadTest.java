/*
 * Drives a page's AMC_UPLOAD_IMG call from start to finish under Robolectric. The page calls the
 * native handler through WebPage.call, and the app answers with a choice dialog. The test plays
 * the picker, camera and crop screens by answering each started intent with receiveResult. Three
 * rounds share one home activity and one web view: a cancelled crop, a crop that returns no
 * picture, and a camera photo that is cropped and uploaded. The last round waits for the page
 * callback, reads the file id from it, fetches that file back from the stub server, and waits for
 * the temporary photo to be deleted.
 */
package com.bellevik.taxidriver.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.hybrid.ex.JsBridgeConstants;
import com.jalvivik.ahybrid.webview.AWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.AppHost;

/** Job 14: a page's AMC_UPLOAD_IMG: a photo taken or picked, cropped, uploaded, its id handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class HybridUploadTest {

    @Test
    public void photoTakenOrPickedIsCroppedUploadedAndItsIdHandedToThePage() throws Exception {
        Activity home = AppHost.home();
        AWebView web = WebPage.openFromDrawer(home, "司机须知");
        // The request JSON names the server path to post to and the page handler to call back with
        // the file id. It is reused for all three calls.
        String upload = "{\"uploadUrl\":\"/taxidriver/file/upload\",\"callHandlerName\":\"onImageUploaded\"}";

        // picked from the album: cropped; the crop given up, nothing is uploaded
        WebPage.call(web, "AMC_UPLOAD_IMG", upload);
        // The choice dialog is the latest dialog shown, and its album button starts the picker.
        WebPage.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Feeding back the picked URI makes the app start the crop on that same URI, as the next
        // asserts check.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop is cancelled with no result intent, and the round ends without an upload.
        shadowOf(home).receiveResult(crop, Activity.RESULT_CANCELED, null);

        // picked again, the crop hands back no picture: nothing to upload, the loading ends
        WebPage.call(web, "AMC_UPLOAD_IMG", upload);
        WebPage.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // Two results in a row: the picker's, then the crop's. The crop answers RESULT_OK with
        // only a data URI and no "data" bitmap, so the app shows the toast and hides its loading.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("图片路径异常", ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingMini.getInstance().isShowing());

        // taken with the camera into the shared file, cropped, uploaded with the session cookie
        WebPage.call(web, "AMC_UPLOAD_IMG", upload);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        WebPage.button(choice.getWindow().getDecorView(), "拍照").performClick();
        // Tapping either choice dismisses the dialog.
        assertFalse(choice.isShowing());
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given this content URI as EXTRA_OUTPUT. The test stands in for the camera
        // by writing the file built on the next line.
        assertEquals("content://com.bellevik.taxidriver.fileprovider/external_root/jsbridge_temp.jpg", photo.toString());
        File photoFile = new File(JsBridgeConstants.IMAGE_FILE_PATH, JsBridgeConstants.IMAGE_FILE_NAME);
        try (OutputStream out = new FileOutputStream(photoFile)) {   // the camera's part
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The camera's result carries no intent, so the app takes the photo from the shared file
        // and crops its URI.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        // The crop hands back a 300x300 bitmap in the "data" extra, and that bitmap is what gets
        // uploaded.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // await polls for up to 10 s until the last evaluated script names the onImageUploaded
        // handler.
        assertTrue(AppHost.await(() -> shadowOf(web).getLastEvaluatedJavascript().contains("onImageUploaded"), 10000));
        // message parses the JSON between the script's outer parentheses, and its "data" field
        // holds the stored file's id.
        String fileId = WebPage.message(shadowOf(web).getLastEvaluatedJavascript()).getString("data");
        assertEquals("upload-1.jpg", fileId);
        // The stub server serves the stored file under its id. A 200 response with a positive
        // length shows that bytes were stored.
        HttpURLConnection stored = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + "/" + fileId).openConnection();
        assertEquals(200, stored.getResponseCode());
        assertTrue(stored.getContentLength() > 0);
        // The temporary photo is expected to be deleted after the upload, polled for up to 2 s.
        assertTrue(AppHost.await(() -> !photoFile.exists(), 2000));
    }
}
