package com.jalvivik.amap;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Conversions between the map's LatLng and the search services' LatLonPoint, the heading between
 * two points, and distances as short text.
 */
public class CFAMapUtil {

    private CFAMapUtil() {
    }

    /** Null stays null. */
    public static LatLng convertToLatLng(LatLonPoint point) {
        if (point == null) {
            return null;
        }
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /** Null stays null. */
    public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    /** One LatLng per point, in order; a null list gives an empty one. */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> points) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        if (points == null) {
            return latLngs;
        }
        for (LatLonPoint point : points) {
            latLngs.add(convertToLatLng(point));
        }
        return latLngs;
    }

    /**
     * The marker rotation, in degrees [0, 360), that points a north-up icon from {@code from}
     * towards {@code to}. Marker rotation turns counter-clockwise (CFLocation turns a compass
     * heading x into 360 - x), so this is 360 minus the compass bearing: north 0, west 90,
     * south 180, east 270. Equal points give 0.
     */
    public static double getAngle(LatLng from, LatLng to) {
        double rotation = 360 - bearing(from, to);
        return rotation >= 360 ? rotation - 360 : rotation;
    }

    /** Initial great-circle bearing, clockwise from north, in degrees [0, 360). */
    private static double bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        double degrees = Math.toDegrees(Math.atan2(y, x));
        return (degrees + 360) % 360;
    }

    /**
     * Straight-line distance as text: whole metres under a kilometre ("850米"), otherwise
     * kilometres with one decimal ("1.2公里"). "未知" when either point is unknown.
     */
    public static String calculateLineFriendlyDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return "未知";
        }
        float metres = AMapUtils.calculateLineDistance(from, to);
        long rounded = Math.round(metres);
        if (rounded < 1000) {
            return rounded + "米";
        }
        return String.format(Locale.US, "%.1f公里", metres / 1000f);
    }
}
