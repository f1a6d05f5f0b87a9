package com.bellevik.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppHost;

/**
 * Job 13: after login MainActivity starts MainForegroundService, which shows its notification and
 * logs in to the message server under the driver's id; an assignment (10020) starts the looping
 * new-order tips.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void serviceAfterLoginSetsAliasAndStartsNewOrderTips() throws Exception {
        Activity a = AppHost.launch();
        assertNull(AppHost.service(MainForegroundService.class));
        AppHost.login(a, "13800000001", "123456");
        assertTrue(AppHost.await(() -> AppHost.service(MainForegroundService.class) != null, 20000));

        Notification notification = shadowOf(AppHost.service(MainForegroundService.class)).getLastForegroundNotification();
        assertEquals("出租车司机端", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(AppHost.await(() -> AppHost.server().control("state").getJSONObject("data")
                .getJSONArray("online").contains("D001"), 10000));

        AppHost.server().control("order/assign", "orderId", "O1002", "driverId", "D001");
        AppHost.run(6000);
        assertTrue(AppHost.spoken().split("speak: 你有新的订单，请注意查看！\n", -1).length >= 3);     // again and again
    }
}
