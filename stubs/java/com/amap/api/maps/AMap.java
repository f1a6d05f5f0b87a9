// Stand-in for AMap's AMap controller (AMap's native map renderer cannot run here): markers, polylines and the camera kept in memory for the fragment's plain view.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    /** View size used for camera fitting while the view is not laid out yet. */
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition;
    private View view;
    private boolean loaded;
    private int markerCount;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMarkerClickListener onMarkerClickListener;

    AMap(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition != null
                ? cameraPosition
                : new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    }

    /** Called by the fragment once its view exists: the map counts as loaded from then on. */
    void attachView(View view) {
        this.view = view;
        if (!loaded) {
            loaded = true;
            postMapLoaded();
        }
    }

    private void postMapLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onMapLoadedListener != null) {
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    /** A listener set after the map has loaded is told so at once (on the main looper). */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
        if (loaded && listener != null) {
            postMapLoaded();
        }
    }

    /** Kept for completeness; a plain view has no markers to tap, so it is never called. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        String id;
        synchronized (markers) {
            markerCount++;
            id = "Marker" + markerCount;
        }
        return new Marker(id, options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The camera is kept in memory, so the "animation" ends at once. */
    public void animateCamera(CameraUpdate update) {
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
        cameraPosition = update.apply(cameraPosition, width, height);
    }

    /** Removes every marker and polyline. */
    public void clear() {
        synchronized (markers) {
            markers.clear();
        }
        synchronized (polylines) {
            polylines.clear();
        }
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
