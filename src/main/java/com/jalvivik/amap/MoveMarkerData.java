package com.jalvivik.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * One straight segment for MoveMarker: the marker to move and the points it moves between.
 */
public class MoveMarkerData {
    private final Marker marker;
    private final LatLng startPoint;
    private final LatLng endPoint;

    public MoveMarkerData(Marker marker, LatLng startPoint, LatLng endPoint) {
        this.marker = marker;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Marker getMarker() {
        return marker;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }
}
