/*
 * Starts the main activity against the test server in several version settings and checks the
 * start-up path: permission requests, the update dialog, the download with its progress dialog,
 * the installer and cancellation. Each test gets its app through Screens, which records the
 * fragments shown in order. The @After hook quits every running app, so the next test starts with
 * one app and no stale session. Dialogs are found by polling the latest dialog for a given view,
 * which is why closeOnStart clears the dialog record before each new start.
 */
package com.bellevik.taxidriver;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bellevik.resframework.module.Version;
import com.blankj.rxbus.RxBus;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: permissions and version check at start; the update dialog (close goes on, none
 * when forced); upgrade downloads the APK with progress and starts the installer; cancel goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndUpdateTest {

    /**
     * Runs after each test, a failing one included, so a leftover activity cannot log the next
     * test's app out.
     */
    @After
    public void quit() {
        Screens.quitAll();
    }

    private static Dialog awaitDialog(final int viewId) {
        // Waits for the newest dialog that is showing and holds viewId; the id tells the update
        // dialog from the progress dialog that replaces it.
        assertTrue("no dialog with view " + viewId, AppHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        }, 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startAsksPermissionsAndGoesToLaunchScreenWhenNoNewerVersion() throws Exception {
        AppHost.server().control("reset");
        // startAsIs skips the version setting, so after the reset the server offers no newer
        // version and the launch screen can follow.
        Screens s = Screens.startAsIs();          // nothing granted yet
        // the overlay permission in the settings, the runtime ones from the system
        List<String> asked = new ArrayList<>();
        // Drains the queue of started intents; each adds its action, and a permission request also
        // adds the names in its extra, so one list holds both kinds.
        for (Intent i; (i = shadowOf(s.activity).getNextStartedActivity()) != null; ) {
            asked.add(i.getAction());
            if (i.hasExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) {
                asked.addAll(Arrays.asList(i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            }
        }
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)));

        assertTrue(s.await("TenantLoginFragment"));
        // The launch screen comes first and gives way to login, with no other fragment in between.
        assertEquals(Arrays.asList("LaunchFragment", "TenantLoginFragment"), s.shown);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void optionalUpdateCloseGoesOnForcedHasNoClose() throws Exception {
        // The message carries a backslash and an n, which the dialog is expected to show as a real
        // line break.
        Screens s = Screens.start("version", "1.1.0", "message", "修复问题\\n提升速度");
        Dialog d = awaitDialog(R.id.uploadBtn);
        assertEquals("升级到新版本（1.1.0）", ((TextView) d.findViewById(R.id.uploadVersionTitle)).getText().toString());
        assertEquals("修复问题\n提升速度", ((TextView) d.findViewById(R.id.uploadDescribe)).getText().toString());
        // No fragment is created while the update dialog waits for an answer.
        assertTrue(s.shown.isEmpty());
        View close = d.findViewById(R.id.closeBtn);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue("close did not go on", s.await("LaunchFragment"));

        // forced by the server, and forced because the app (1.0.0) is below the minimum version
        assertEquals(View.GONE, closeOnStart("force", "true"));
        assertEquals(View.GONE, closeOnStart("minimumVersion", "1.0.1"));
        assertEquals(View.VISIBLE, closeOnStart("minimumVersion", "1.0.0"));
        assertEquals(View.VISIBLE, closeOnStart("minimumVersion", "1.0.0-rc1"));     // not comparable: not forced

        // an absolute secure download address is kept as it is
        final List<String> urls = new ArrayList<>();
        // The test object is the subscription tag, which the unregister call below uses. The
        // callback collects the URL of the Version carried by events coded -10060.
        RxBusImpl.get().subscribe(this, new RxBus.Callback<MessageEvent>() {
            @Override
            public void onEvent(MessageEvent e) {
                if (e.getMsgCode() == -10060) urls.add(((Version) e.getData()).getUrl());
            }
        });
        // Subscribing before this start is needed, since the event is posted during the start.
        closeOnStart("url", "https://localhost/taxidriver-1.1.0.apk");
        RxBusImpl.get().unregister(this);
        assertEquals(Arrays.asList("https://localhost/taxidriver-1.1.0.apk"), urls);
    }

    private static int closeOnStart(String key, String value) throws Exception {
        // Quits the previous app first, so only one app answers the new start.
        Screens.quitAll();
        ShadowDialog.reset();       // the last app's dialog stays showing: wait for this one's
        Screens.start("version", "1.1.0", key, value);
        // The close button's visibility is the result: GONE marks a forced update, VISIBLE an
        // optional one.
        return awaitDialog(R.id.uploadBtn).findViewById(R.id.closeBtn).getVisibility();
    }

    @Test
    public void upgradeDownloadsWithProgressInstallsAndForcedExits() throws Exception {
        Screens s = Screens.start("version", "1.1.0", "force", "true");
        // The click replaces the update dialog with the progress dialog, which then becomes the
        // latest dialog.
        awaitDialog(R.id.uploadBtn).findViewById(R.id.uploadBtn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A forced update also hides cancel on the progress dialog.
        assertEquals(View.GONE, progress.findViewById(R.id.cancelBtn).getVisibility());
        assertTrue("no install intent", AppHost.await(() -> {
            // This only peeks, so the install intent stays queued for the next line to take and
            // inspect.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        }, 20000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("正在下载新版本  100%", ((TextView) progress.findViewById(R.id.processRate)).getText().toString());
        // The progress dialog reads 100% and is dismissed by the time the installer starts.
        assertFalse(progress.isShowing());
        // More than 90 * 1024 = 92160 bytes at update/driver shows that the whole APK was written,
        // not just its start.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "update/driver").length() > 90 * 1024);
        assertTrue("app did not exit", AppHost.await(s.activity::isFinishing, 10000));    // 5 s after
        // No screen is ever shown, since the forced dialog never lets the start go on.
        assertTrue(s.shown.isEmpty());
    }

    @Test
    public void cancelDownloadGoesToLaunchScreen() throws Exception {
        // This update is not forced, so the progress dialog keeps its cancel button.
        Screens s = Screens.start("version", "1.1.0");
        awaitDialog(R.id.uploadBtn).findViewById(R.id.uploadBtn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        View cancel = progress.findViewById(R.id.cancelBtn);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertTrue("cancel did not go on", s.await("TenantLoginFragment"));
        // Runs the looper another second, so a download still running would have time to finish;
        // neither an exit nor an installer start may follow.
        AppHost.run(1000);
        assertFalse(s.activity.isFinishing());
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("installer started after cancel", Intent.ACTION_VIEW.equals(i.getAction()));
        }
    }
}
