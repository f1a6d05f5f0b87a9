package com.bellevik.taxidriver.work;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppHost;

/**
 * Job 12: once the driver is logged in (the home screen starts UploadDriverLocation on CFLocation's
 * fixes), the first fix and a later move reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {

    @Test
    public void fixesAfterLoginReachTheServer() throws Exception {
        AppHost.home();
        AppHost.run(6000);                                  // CFLocation's next fix (every 5 s)
        assertTrue(d001().containsKey("locationTime"));

        AppHost.moveTo(39.9090, 116.3975);                  // 33 m north
        AppHost.run(6000);
        assertTrue(d001().getDoubleValue("lat") == 39.9090 && d001().getDoubleValue("lng") == 116.3975);
    }

    private static JSONObject d001() throws Exception {
        return AppHost.server().control("state").getJSONObject("data").getJSONArray("drivers").getJSONObject(0);
    }
}
