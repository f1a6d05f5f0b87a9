package com.bellevik.taxidriver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.bellevik.resframework.entity.Dispatch;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Dispatches ordered nearest first: the pickup counts below execute state 40, the destination from 40. */
public class DistanceComparatorTest {
    private static final LatLng HERE = new LatLng(30.0, 104.0);

    static Dispatch dispatch(String id, int executeState, double fromLat, double fromLng, double toLat, double toLng) {
        JSONObject order = new JSONObject();
        order.put("id", id);
        order.put("fromLocaleLat", fromLat);
        order.put("fromLocaleLng", fromLng);
        order.put("toLocaleLat", toLat);
        order.put("toLocaleLng", toLng);
        JSONObject dispatch = new JSONObject();
        dispatch.put("id", "d-" + id);
        dispatch.put("orderId", id);
        dispatch.put("executeState", executeState);
        dispatch.put("orderInfo", order);
        return dispatch.toJavaObject(Dispatch.class);
    }

    private static List<String> ids(List<Dispatch> dispatches) {
        List<String> ids = new ArrayList<>();
        for (Dispatch dispatch : dispatches) {
            ids.add(dispatch.getOrderInfo().getId());
        }
        return ids;
    }

    @Test
    public void sortsByPickupBefore40AndDestinationFrom40() {
        // "onboard" was picked up next door but drives 50 km away; "waiting" waits 1 km away;
        // "arriving" is 3 km from its destination (its pickup 20 km away no longer counts).
        Dispatch onboard = dispatch("onboard", 40, 30.0, 104.001, 30.45, 104.0);
        Dispatch waiting = dispatch("waiting", 30, 30.009, 104.0, 30.5, 104.5);
        Dispatch arriving = dispatch("arriving", 40, 30.18, 104.0, 30.027, 104.0);
        List<Dispatch> dispatches = new ArrayList<>(Arrays.asList(onboard, arriving, waiting));

        Collections.sort(dispatches, new DistanceComparator(HERE));

        assertEquals(Arrays.asList("waiting", "arriving", "onboard"), ids(dispatches));
    }

    @Test
    public void equalDistancesCompareEqual() {
        DistanceComparator comparator = new DistanceComparator(HERE);
        // A pickup just east and a destination just as far west are equally near.
        Dispatch east = dispatch("east", 20, 30.0, 104.01, 0, 0);
        Dispatch west = dispatch("west", 50, 0, 0, 30.0, 103.99);
        assertEquals(0, comparator.compare(east, west));
        assertTrue(comparator.compare(east, dispatch("far", 20, 30.02, 104.0, 0, 0)) < 0);
    }
}
