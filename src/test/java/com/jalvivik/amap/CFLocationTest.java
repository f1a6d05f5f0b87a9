/*
 * Drives CFLocation with Robolectric's shadow LocationManager and checks what reaches a recording
 * listener, the location cache and the last-known getters. Each test resets the singleton by
 * reflection, adds the listener, places fixes or a cached point, starts CFLocation and idles the
 * main looper so queued answers and polls run. One test adds a shadow Geocoder that returns a
 * fixed postal code.
 */
package com.jalvivik.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.bellevik.resframework.ResApplication;
import com.jalvivik.amap.model.Address;
import com.jalvivik.amap.util.LocationCacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** CFLocation fed by the platform LocationManager's fixes, as the app's location client reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ResApplication.class)
public class CFLocationTest {
    /**
     * The Robolectric application, used both for the system service and for LocationCacheUtil.
     */
    private Application app;
    private LocationManager locationManager;
    /**
     * Points handed to onLocationChange, in order; the rotation and city callbacks are ignored.
     */
    private final List<LatLng> received = new ArrayList<>();
    private final CFLocation.LocationChangeListener listener = new CFLocation.LocationChangeListener() {
        @Override
        public void onLocationChange(LatLng curLatLng, int rotAngel) {
            received.add(curLatLng);
        }

        @Override
        public void onRotateAngleChange(int rotAngel) {
        }

        @Override
        public void onCityChange(Address address) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // CFLocation is a process-wide singleton: start every test from a fresh one.
        Field instance = CFLocation.class.getDeclaredField("ourInstance");
        // The field is private, so it must be opened before it can be written.
        instance.setAccessible(true);
        // A static field, so the instance argument is null; the next getInstance builds a fresh
        // object.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Added after the reset, so it belongs to the instance this test uses.
        CFLocation.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        // Shuts the instance down so no poll it scheduled outlives the test.
        CFLocation.getInstance().onDestory();
    }

    /**
     * Builds a platform Location for the given provider, with accuracy and the current time filled
     * in the way a device fix would have them.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void fixReachesListenersCacheAndLastKnown() {
        // Only GPS has a last known fix; no provider is enabled here.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, 30.67, 104.06));

        CFLocation.getInstance().start();
        // start's answer is posted to the main looper and only arrives once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(new LatLng(30.67, 104.06), received.get(0));
        assertEquals(new LatLng(30.67, 104.06), LocationCacheUtil.getLocationCache(app));
        // The last-known Location keeps the raw platform coordinates.
        assertEquals(30.67, CFLocation.getInstance().getLastKnownLocation().getLatitude(), 1e-9);
        assertEquals(new LatLng(30.67, 104.06), CFLocation.getInstance().getLastKnownLatLng());
    }

    @Test
    public void networkFixServesWhenGpsHasNoneAndPollingPicksUpNewFixes() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // GPS has no fix yet, so the first answer comes from the network provider.
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.23, 121.47));

        CFLocation.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(new LatLng(31.23, 121.47), received.get(0));

        // A GPS fix arrives; the next poll, one interval (5 s) later, prefers it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.24, 121.48));
        // Advancing the clock by exactly one polling interval fires the next poll.
        // AMapLocationClient asks GPS before network, so the new GPS point wins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CFLocation.getInstance().getCurInterval()));

        assertEquals(2, received.size());
        assertEquals(new LatLng(31.24, 121.48), received.get(1));
        // The cache follows the newest delivered point, not the first one.
        assertEquals(new LatLng(31.24, 121.48), LocationCacheUtil.getLocationCache(app));
    }

    @Test
    public void noFixLeavesListenersAndCacheUntouched() {
        CFLocation.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();
        // The first answer and one poll both find no fix on either provider.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CFLocation.getInstance().getCurInterval()));

        assertTrue(received.isEmpty());
        assertNull(CFLocation.getInstance().getLastKnownLocation());
        // With nothing delivered, the cache was never written.
        assertNull(LocationCacheUtil.getLocationCache(app));
        assertNull(CFLocation.getInstance().getLastKnownLatLng());
    }

    @Test
    public void cachedPointServesBeforeTheFirstFix() {
        // Seeds the cache as if an earlier session had stored a point.
        LocationCacheUtil.setLocationCache(app, 22.54, 114.06);

        CFLocation.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();

        // The cached point alone does not trigger onLocationChange.
        assertTrue(received.isEmpty());
        assertNull(CFLocation.getInstance().getLastKnownLocation());
        // With no fix, getLastKnownLatLng falls back to the cached point while
        // getLastKnownLocation stays null.
        assertEquals(new LatLng(22.54, 114.06), CFLocation.getInstance().getLastKnownLatLng());
    }

    /** A phone whose geocoder knows the fix's address. */
    @Implements(Geocoder.class)
    public static class KnownAddress {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder present, so the client does not skip geocoding.
            return true;
        }

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(Locale.CHINA);
            // AMapLocation.setAddress takes the postal code as adCode, so the test expects 610000
            // back as the last address's adCode.
            address.setPostalCode("610000");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = KnownAddress.class)
    public void startsAgainAfterStopOnceAnAddressIsKnown() {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, 30.67, 104.06));
        CFLocation.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("610000", CFLocation.getInstance().getLastAddress().getAdCode());

        CFLocation.getInstance().onDestory();                    // the screen goes, then comes again
        // The listener is added again before restarting, and the restart must deliver to it once
        // more.
        CFLocation.getInstance().addListener(listener);
        CFLocation.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();
        // One fix from the first start and one after the restart.
        assertEquals(2, received.size());
    }
}
