package com.bellevik.taxidriver;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the heartbeat every 5 minutes while logged in, and the fast re-login on a -20 answer. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    /** Requests the app sent to the path (its HTTP log). */
    private static int requests(String path) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XApi")) {
            if (item.msg.startsWith("--> POST") && item.msg.endsWith("/" + path)) n++;
        }
        return n;
    }

    /** The app's clock moves on by the given seconds, with the network answering meanwhile. */
    private static void fastForward(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(15);
        }
        AppHost.run(300);
    }

    private static int sessions() throws Exception {
        return AppHost.server().control("state").getJSONObject("data").getIntValue("sessions");
    }

    @Test
    public void heartbeatEveryFiveMinutesAndFastReloginWhenTheSessionIsGone() throws Exception {
        AppHost.home();
        fastForward(270);
        assertEquals("no heartbeat before 5 minutes", 0, requests("heartbeat/heartbeat"));
        fastForward(40);
        assertEquals(1, requests("heartbeat/heartbeat"));
        fastForward(300);
        assertEquals("the next one 5 minutes later", 2, requests("heartbeat/heartbeat"));

        AppHost.server().control("driver/expireSession", "driverId", "D001");
        assertEquals(0, sessions());
        fastForward(12);                                  // the next request answers -20
        assertEquals(1, requests("login/loginFastV2"));
        assertEquals("重连成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sessions());
    }
}
