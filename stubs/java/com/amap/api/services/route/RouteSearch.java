// Stand-in for AMap's RouteSearch (AMap's route servers cannot be reached here): plans a drive as straight steps from the start through the pass-by points to the target.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    /** Result code of a planned route. */
    private static final int CODE_SUCCESS = 1000;
    /** Result code of a query without start or target. */
    private static final int CODE_INVALID_PARAMETER = 1901;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Answers the listener on the main looper, like a search that went to the server and back. */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        // The route is worked out at once on the calling thread, and only the listener call waits
        // for the main looper.
        final DriveRouteResult result;
        final int code;
        if (query == null || query.fromAndTo == null
                || query.fromAndTo.from == null || query.fromAndTo.to == null) {
            result = null;
            code = CODE_INVALID_PARAMETER;
        } else {
            result = plan(query);
            code = CODE_SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    /**
     * Each step is one straight segment whose length comes from AMapUtils.calculateLineDistance,
     * so the single path returned never follows roads as AMap's route service does. Null pass-by
     * points are skipped.
     */
    private static DriveRouteResult plan(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<>();
        points.add(query.fromAndTo.from);
        if (query.passedByPoints != null) {
            for (LatLonPoint point : query.passedByPoints) {
                if (point != null) {
                    points.add(point);
                }
            }
        }
        points.add(query.fromAndTo.to);
        List<DriveStep> steps = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLonPoint a = points.get(i);
            LatLonPoint b = points.get(i + 1);
            float distance = AMapUtils.calculateLineDistance(
                    new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude()));
            List<LatLonPoint> line = new ArrayList<>();
            line.add(a);
            line.add(b);
            steps.add(new DriveStep(line, distance));
        }
        return new DriveRouteResult(Collections.singletonList(new DrivePath(steps)),
                query.fromAndTo.from, query.fromAndTo.to);
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        /** Mode, avoided areas and avoided road cannot bend straight steps, so they are ignored. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints == null ? null : new ArrayList<>(passedByPoints);
        }
    }
}
