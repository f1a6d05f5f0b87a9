/*
 * Opens the drawer's web page and calls its web chrome client's file chooser directly with
 * hand-made parameters, then plays the photo picker's result back to the home activity. The picker
 * intent's maximum count follows the chooser mode: 9 for multiple files, 1 for a single one. A
 * result of OK with image paths reaches the page's callback as file URIs, and a cancel reaches it
 * as null. One callback collects both answers, so their order in the list is checked as well.
 */
package com.bellevik.taxidriver.hybrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.jalvivik.ahybrid.webview.AWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppHost;

/** Job 14: a page's file chooser opens the photo picker (RxPicker) and gets the chosen files, or none. */
@RunWith(RobolectricTestRunner.class)
public class HybridFileChooserTest {

    @Test
    public void fileChooserOpensThePhotoPickerAndReturnsTheChosenFilesOrNone() throws Exception {
        Activity home = AppHost.home();
        AWebView web = WebPage.openFromDrawer(home, "司机须知");
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };
        // Only the mode matters here; Params fixes every other value.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new Params(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
        AppHost.run(200);
        // The picker is started from the home activity, so its result must be delivered to that
        // activity.
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(BGAPhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(9, picker.getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 0));
        // the picker's answer: the chosen photos' paths
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES",
                new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"))));
        AppHost.run(100);
        // Exactly one answer per chooser: the callback is called once, not once per photo.
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/DCIM/a.jpg"), Uri.parse("file:///sdcard/DCIM/b.jpg")}, answers.get(0));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new Params(WebChromeClient.FileChooserParams.MODE_OPEN));
        AppHost.run(200);
        picker = shadowOf(home).getNextStartedActivity();
        assertEquals(1, picker.getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 0));
        // A cancelled picker with no data intent, the case that must still answer the page.
        shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        AppHost.run(100);
        assertEquals(2, answers.size());
        // The cancel still calls the callback, with null rather than an empty array.
        assertNull(answers.get(1));
    }

    private static final class Params extends WebChromeClient.FileChooserParams {
        private final int mode;

        Params(int mode) {
            this.mode = mode;
        }

        @Override public int getMode() { return mode; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
