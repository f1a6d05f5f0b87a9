// Stand-in for AMap's CameraUpdateFactory (AMap's native map renderer cannot run here): camera changes for the in-memory camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    /** Web Mercator tile size: at zoom z the world is TILE * 2^z pixels wide. */
    private static final double TILE = 256;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the view less the
     * padding on each side; bearing and tilt go back to 0. Empty bounds keep the camera.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                if (bounds.southwest == null || bounds.northeast == null) {
                    return current;
                }
                double south = mercatorY(bounds.southwest.latitude);
                double north = mercatorY(bounds.northeast.latitude);
                LatLng center = new LatLng(inverseMercatorY((south + north) / 2),
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                double usableWidth = Math.max(1, width - 2 * padding);
                double usableHeight = Math.max(1, height - 2 * padding);
                // Spans as fractions of the world (longitude over 360 degrees, Mercator y over 2 pi).
                double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double latSpan = (north - south) / (2 * Math.PI);
                double zoom = MAX_ZOOM;
                if (lngSpan > 0) {
                    zoom = Math.min(zoom, log2(usableWidth / (TILE * lngSpan)));
                }
                if (latSpan > 0) {
                    zoom = Math.min(zoom, log2(usableHeight / (TILE * latSpan)));
                }
                zoom = Math.max(MIN_ZOOM, zoom);
                return new CameraPosition(center, (float) zoom, 0, 0);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    private static double inverseMercatorY(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
