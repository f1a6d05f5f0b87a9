package com.bellevik.taxidriver.module.snatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.R;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.ahybrid.activity.HybridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;

/**
 * Job 8: a new order while the driver listens (server message 10000) opens the reminder dialog
 * with the order, spoken; it counts down 10 s and closes; ignore closes it; accept snatches.
 */
@RunWith(RobolectricTestRunner.class)
public class SnatchRemindTest {

    @Test
    public void reminderCountsDownIgnoresAndAccepts() throws Exception {
        Activity a = AppHost.home();
        a.findViewById(R.id.action_btn).performClick();
        assertTrue(AppHost.await(() -> AppHost.screen(a).contains("已载0人"), 10000));

        // Over a web page in its own screen; that screen closed, the next ones are over home.
        ActivityController<HybridActivity> page = Robolectric.buildActivity(HybridActivity.class,
                new Intent().putExtra("url", AppHost.server().getBaseUrl() + "/static/notice.html")).setup();
        newOrder("东四", "西四");
        assertTrue(AppHost.await(() -> dialog(page.get()) != null && AppHost.screen(dialog(page.get()).getView()).contains("东四"), 10000));
        dialog(page.get()).getView().findViewById(R.id.ignore_btn).performClick();
        assertTrue(AppHost.await(() -> dialog(page.get()) == null, 2000));
        page.pause().stop().destroy();

        // The server tells a listening driver of a new order; nobody taps: gone after 10 s.
        newOrder("东单", "西单");
        assertTrue(AppHost.await(() -> AppHost.spoken().contains("有新的订单，从东单到西单"), 10000));
        String shown = AppHost.screen(dialog(a).getView());
        assertTrue(shown, shown.contains("东单\n西单\n") && shown.contains("1人 包车") && shown.contains("离你 "));
        assertTrue(AppHost.await(() -> AppHost.screen(dialog(a).getView()).contains("忽略（8秒）"), 4000));
        assertTrue(AppHost.await(() -> dialog(a) == null, 12000));

        newOrder("东直门", "西直门");
        assertTrue(AppHost.await(() -> dialog(a) != null && AppHost.screen(dialog(a).getView()).contains("东直门"), 10000));
        dialog(a).getView().findViewById(R.id.ignore_btn).performClick();
        assertTrue(AppHost.await(() -> dialog(a) == null, 2000));

        // An order that cannot be fetched: the loading ends, and receive takes nothing (not the one ignored).
        RxBusImpl.get().post(new MessageEvent(10000, "{serviceType:128,orderId:'O404'}"));
        assertTrue(AppHost.await(() -> dialog(a) != null && !LoadingMini.getInstance().isShowing(), 10000));
        dialog(a).getView().findViewById(R.id.receive_btn).performClick();
        AppHost.run(300);
        dialog(a).getView().findViewById(R.id.ignore_btn).performClick();
        assertTrue(AppHost.await(() -> dialog(a) == null, 2000));

        // Accepting snatches the order into the current record and closes the dialog; a failed
        // request (the session lost) ends its loading first.
        newOrder("崇文门", "宣武门");
        assertTrue(AppHost.await(() -> dialog(a) != null && AppHost.screen(dialog(a).getView()).contains("崇文门"), 10000));
        AppHost.server().control("driver/expireSession", "driverId", "D001");
        dialog(a).getView().findViewById(R.id.receive_btn).performClick();
        assertTrue(LoadingMini.getInstance().isShowing());
        assertTrue(AppHost.await(() -> !LoadingMini.getInstance().isShowing() && "重连成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        dialog(a).getView().findViewById(R.id.receive_btn).performClick();
        assertTrue(AppHost.await(() -> dialog(a) == null, 10000));
        assertTrue(AppHost.await(() -> AppHost.screen(a.findViewById(R.id.executing_task_box)).contains("崇文门 到 宣武门"), 5000));
        assertFalse(AppHost.screen(a.findViewById(R.id.executing_task_box)).contains("东直门"));
    }

    private static void newOrder(String from, String to) throws Exception {
        AppHost.server().control("order/create", "fromLocale", from, "toLocale", to,
                "fromLocaleLat", "39.9100", "fromLocaleLng", "116.4100");
    }

    /** The reminder dialog while it is shown, else null. */
    private static SnatchOrderRemindDialog dialog(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof SnatchOrderRemindDialog && f.isAdded() && f.getView() != null) {
                return (SnatchOrderRemindDialog) f;
            }
        }
        return null;
    }
}
