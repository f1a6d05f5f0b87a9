/*
 * Tests TravelOrder.getLatLonPoints on dispatches built from JSON, one for each execute state on
 * both sides of 40, and on empty input. Each dispatch gets distinct pickup and destination
 * coordinates, so the result shows which of the two was taken and in what order.
 */
package com.bellevik.resframework.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** One route point per dispatch, in order: its pickup below execute state 40, its destination from 40. */
public class TravelOrderLatLonPointsTest {

    /**
     * Builds a Dispatch as server JSON would map onto it: fastjson's toJavaObject fills the
     * fields, including the nested orderInfo, from the keys set here. The ids come from the state,
     * so 20 gives "o20" and "d20".
     */
    private static Dispatch dispatch(int executeState, double fromLat, double fromLng, double toLat, double toLng) {
        JSONObject order = new JSONObject();
        order.put("id", "o" + executeState);
        order.put("fromLocaleLat", fromLat);
        order.put("fromLocaleLng", fromLng);
        order.put("toLocaleLat", toLat);
        order.put("toLocaleLng", toLng);
        JSONObject dispatch = new JSONObject();
        dispatch.put("id", "d" + executeState);
        dispatch.put("executeState", executeState);
        dispatch.put("orderInfo", order);
        return dispatch.toJavaObject(Dispatch.class);
    }

    @Test
    public void pickupBefore40DestinationFrom40() {
        List<Dispatch> dispatches = Arrays.asList(
                dispatch(20, 30.1, 104.1, 31.1, 105.1),
                dispatch(30, 30.2, 104.2, 31.2, 105.2),
                dispatch(40, 30.3, 104.3, 31.3, 105.3),
                dispatch(50, 30.4, 104.4, 31.4, 105.4));

        List<LatLonPoint> points = TravelOrder.getLatLonPoints(dispatches);

        // The lists are compared element by element: states 20 and 30 give their 30.x pickups, and
        // 40 and 50 their 31.x destinations, in the input order.
        assertEquals(Arrays.asList(
                new LatLonPoint(30.1, 104.1),
                new LatLonPoint(30.2, 104.2),
                new LatLonPoint(31.3, 105.3),
                new LatLonPoint(31.4, 105.4)), points);
    }

    @Test
    public void noDispatchesNoPoints() {
        // An immutable empty list and a mutable one must both give an empty result.
        assertTrue(TravelOrder.getLatLonPoints(Collections.<Dispatch>emptyList()).isEmpty());
        assertTrue(TravelOrder.getLatLonPoints(new ArrayList<Dispatch>()).isEmpty());
    }
}
