package com.jalvivik.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route overlays: the map they draw on, the route's start and end, the line colour
 * and width, and the polylines they have added, so removeFromMap takes them all off again.
 */
public class RouteOverlay {
    private static final int DRIVE_COLOR = Color.parseColor("#537EDC");
    private static final float ROUTE_WIDTH = 18f;

    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;

    private final List<Polyline> allPolyLines = new ArrayList<>();

    public RouteOverlay(Context context) {
    }

    protected int getDriveColor() {
        return DRIVE_COLOR;
    }

    /** Pixels. */
    protected float getRouteWidth() {
        return ROUTE_WIDTH;
    }

    /** Nothing is drawn for null options or before a map is set. */
    protected void addPolyLine(PolylineOptions options) {
        if (options == null || mAMap == null) {
            return;
        }
        Polyline polyline = mAMap.addPolyline(options);
        if (polyline != null) {
            allPolyLines.add(polyline);
        }
    }

    /** Takes every polyline this overlay added off the map; calling it again does nothing. */
    public void removeFromMap() {
        for (Polyline polyline : allPolyLines) {
            polyline.remove();
        }
        allPolyLines.clear();
    }
}
