package com.bellevik.taxidriver.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.ResApplication;
import com.bellevik.resframework.entity.LoginResponse;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.taxidriver.net.Api;
import com.bellevik.taxidriver.net.LocationService;
import com.jalvivik.amap.CFLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Flowable;

/**
 * The upload rules: the first fix, then 10 s of accumulated intervals, or a move of 20 m or more.
 * Each fix counts one CFLocation interval (5 s here). Uploads are read off the location service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ResApplication.class)
public class UploadDriverLocationTest {
    // About 10 m and 33 m north of A (one degree of latitude is about 111 km).
    private static final LatLng A = new LatLng(30.67, 104.06);
    private static final LatLng A_10M = new LatLng(30.67009, 104.06);
    private static final LatLng A_33M = new LatLng(30.6703, 104.06);

    private final List<String> uploads = new ArrayList<>();
    private UploadDriverLocation upload;

    @Before
    public void setUp() throws Exception {
        setLocationService(new LocationService() {
            @Override
            public Flowable<ResponseEntity> updateDriverLocationForMonitor(HashMap<String, String> paramMap) {
                uploads.add(paramMap.get("arg"));
                return Flowable.empty();
            }
        });
        BaseSettings.getInstance().setLoginResponse(new LoginResponse());
        CFLocation.getInstance().changeInterval(5000);
        upload = new UploadDriverLocation();
    }

    @After
    public void tearDown() throws Exception {
        BaseSettings.getInstance().setLoginResponse(null);
        setLocationService(null);
    }

    private static void setLocationService(LocationService service) throws Exception {
        Field field = Api.class.getDeclaredField("locationService");
        field.setAccessible(true);
        field.set(null, service);
    }

    @Test
    public void firstFixUploadsLongitudeLatitudeAngle() {
        upload.onLocationChange(A, 90);
        assertEquals(Arrays.asList("104.06,30.67,90"), uploads);
    }

    @Test
    public void loggedOutUploadsNothingAndTheFirstFixAfterLoginCounts() {
        BaseSettings.getInstance().setLoginResponse(null);
        upload.onLocationChange(A, 90);
        assertTrue(uploads.isEmpty());

        BaseSettings.getInstance().setLoginResponse(new LoginResponse());
        upload.onLocationChange(A, 45);
        assertEquals(Arrays.asList("104.06,30.67,45"), uploads);
    }

    @Test
    public void moveOf20mOrMoreUploadsAtOnceLessWaitsFor10s() {
        upload.onLocationChange(A, 0);
        upload.onLocationChange(A_10M, 0);     // 10 m after 5 s: too little
        assertEquals(1, uploads.size());

        upload.onLocationChange(A_10M, 0);     // 10 s accumulated: uploaded whatever the move
        assertEquals(Arrays.asList("104.06,30.67,0", "104.06,30.67009,0"), uploads);

        upload.onLocationChange(A_33M, 0);     // 23 m from the last upload after 5 s
        assertEquals(3, uploads.size());
        assertEquals("104.06,30.6703,0", uploads.get(2));

        upload.onLocationChange(new LatLng(30.70, 104.06), 0);     // 3.3 km in 5 s: faster than 400 m/s, a jump
        assertEquals(3, uploads.size());
    }

    @Test
    public void standingStillUploadsEvery10s() {
        for (int i = 0; i < 5; i++) {
            upload.onLocationChange(A, 0);
        }
        // Fixes at 0, 5, 10, 15, 20 s: the first, then at 10 s and 20 s.
        assertEquals(3, uploads.size());
    }
}
