/*
 * Checks CFAMapUtil's geometry helpers: marker rotation between two points, the distance string in
 * 米 or 公里, and conversion between LatLng and LatLonPoint. Each case uses points at or near the
 * origin, so the expected values follow from degrees of latitude or longitude.
 */
package com.jalvivik.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import org.junit.Test;

import java.util.Arrays;

public class CFAMapUtilTest {
    /**
     * At the equator a degree of longitude has nearly the same length as a degree of latitude,
     * which keeps the expected angles exact.
     */
    private static final LatLng ORIGIN = new LatLng(0, 0);

    /** Marker rotation turns counter-clockwise: north 0, west 90, south 180, east 270. */
    @Test
    public void angleIsTheMarkerRotationTowardsTheNextPoint() {
        // Due north gives bearing 0, and rotation 360 − 0 wraps to 0.
        assertEquals(0, CFAMapUtil.getAngle(ORIGIN, new LatLng(1, 0)), 1e-6);
        assertEquals(90, CFAMapUtil.getAngle(ORIGIN, new LatLng(0, -1)), 1e-6);
        assertEquals(180, CFAMapUtil.getAngle(ORIGIN, new LatLng(-1, 0)), 1e-6);
        assertEquals(270, CFAMapUtil.getAngle(ORIGIN, new LatLng(0, 1)), 1e-6);
        // North-east at the equator: bearing 45, rotation 315.
        assertEquals(315, CFAMapUtil.getAngle(ORIGIN, new LatLng(0.001, 0.001)), 0.01);
    }

    /** One thousandth of a degree of latitude is about 111.19 m. */
    @Test
    public void friendlyDistanceInMetresUnderAKilometreElseKilometres() {
        assertEquals("0米", CFAMapUtil.calculateLineFriendlyDistance(ORIGIN, ORIGIN));
        // 0.0076 × about 111,195 m per degree ≈ 845.1 m, still under a kilometre, so whole metres
        // are shown.
        assertEquals("845米", CFAMapUtil.calculateLineFriendlyDistance(ORIGIN, new LatLng(0.0076, 0)));
        // 0.008985° ≈ 999.1 m, the last metre value just under a kilometre.
        assertEquals("999米", CFAMapUtil.calculateLineFriendlyDistance(ORIGIN, new LatLng(0.008985, 0)));
        // 0.009° ≈ 1000.8 m crosses into kilometres, shown with one decimal as 1.0.
        assertEquals("1.0公里", CFAMapUtil.calculateLineFriendlyDistance(ORIGIN, new LatLng(0.009, 0)));
        // 0.0108° ≈ 1200.9 m gives 1.2 km.
        assertEquals("1.2公里", CFAMapUtil.calculateLineFriendlyDistance(ORIGIN, new LatLng(0.0108, 0)));
        assertEquals("111.2公里", CFAMapUtil.calculateLineFriendlyDistance(ORIGIN, new LatLng(1, 0)));
        // A null endpoint gives the 未知 text rather than an exception.
        assertEquals("未知", CFAMapUtil.calculateLineFriendlyDistance(null, ORIGIN));
    }

    @Test
    public void convertsBetweenLatLngAndLatLonPoint() {
        assertEquals(new LatLonPoint(30.5, 104.5), CFAMapUtil.convertToLatLonPoint(new LatLng(30.5, 104.5)));
        assertEquals(new LatLng(30.5, 104.5), CFAMapUtil.convertToLatLng(new LatLonPoint(30.5, 104.5)));
        assertEquals(Arrays.asList(new LatLng(1, 2), new LatLng(3, 4)),
                CFAMapUtil.convertArrList(Arrays.asList(new LatLonPoint(1, 2), new LatLonPoint(3, 4))));
        // A null point converts to null.
        assertNull(CFAMapUtil.convertToLatLng(null));
    }
}
