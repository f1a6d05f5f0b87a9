/*
 * Draws a driving route on an AMap map as one polyline. The constructor stores the map and
 * converted start and end points in fields inherited from RouteOverlay. addToMap builds a fresh
 * PolylineOptions from connecting segments and every step's polyline, then passes it to the
 * inherited addPolyLine. The addDrivingPolyLine overloads only convert mixed point types before
 * appending to the shared mPolylineOptions, so they need initPolylineOptions to have run first.
 */
package com.jalvivik.amap;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.List;

public class DrivingRouteOverlay extends RouteOverlay{
    private DrivePath drivePath;

    private PolylineOptions mPolylineOptions;
    private Context mContext;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath,
                               LatLonPoint start, LatLonPoint end) {
        // super(context) runs first; the map and converted endpoints then go into fields that
        // RouteOverlay declares and addToMap reads.
        super(context);
        this.mAMap = amap;
        this.drivePath = drivePath;
        this.startPoint = CFAMapUtil.convertToLatLng(start);
        this.endPoint = CFAMapUtil.convertToLatLng(end);
        mContext = context;
    }

    public void addToMap() {
        initPolylineOptions();
        // Any exception, such as a null step list or a step with an empty polyline making get(0)
        // fail, is printed, and showPolyline is skipped, so nothing is drawn.
        try {
            List<DriveStep> drivePaths = drivePath.getSteps();

            // Points are appended in order, so connectors and steps form one continuous line. The
            // start connector is added at i == 0 only when there are at least two steps, and the
            // end connector follows the last step's own points. With steps A and B the order is
            // start to A's first point, A, B, then B's last point to end.
            for (int i = 0; i < drivePaths.size(); i++) {
                final DriveStep step = drivePaths.get(i);
                LatLng latLng1 = CFAMapUtil.convertToLatLng(getFirstDrivePoint(step));
                if (i < drivePaths.size() - 1) {
                    if (i == 0) {
                        addDrivingPolyLine(startPoint, latLng1);
                    }
                }
                addDrivingPolyLine(step);
                if( i == drivePaths.size() -1){
                    addDrivingPolyLine(getLastDrivePoint(step), endPoint);
                }

            }
            showPolyline();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A new PolylineOptions on each call keeps a repeated addToMap from carrying over points from
     * an earlier build.
     */
    private void initPolylineOptions() {
        mPolylineOptions = null;

        mPolylineOptions = new PolylineOptions();
        mPolylineOptions.color(getDriveColor()).width(getRouteWidth());
    }

    private void showPolyline() {
        addPolyLine(mPolylineOptions);
    }

    /**
     * Adds a connecting segment only when the previous step's last point and this step's first
     * point differ by LatLonPoint.equals.
     */
    private void checkDistanceToNextStep(DriveStep preStep,
                                         DriveStep curStep) {

        final LatLonPoint lastPoint =  getLastDrivePoint(preStep);
        final LatLonPoint firstPoint =   getFirstDrivePoint(curStep);

        if (!lastPoint.equals(firstPoint)) {
            addDrivingPolyLine(lastPoint, firstPoint);
        }
    }

    private LatLonPoint getFirstDrivePoint(DriveStep drivePath) {
        return drivePath.getPolyline().get(0);
    }

    private LatLonPoint getLastDrivePoint(DriveStep drivePath) {
        return drivePath.getPolyline().get(drivePath.getPolyline().size() - 1);
    }

    private void addDrivingPolyLine(LatLonPoint start, LatLonPoint end) {
        addDrivingPolyLine(CFAMapUtil.convertToLatLng(start),
                CFAMapUtil.convertToLatLng(end));
    }

    private void addDrivingPolyLine(LatLng start, LatLonPoint end) {
        addDrivingPolyLine(start, CFAMapUtil.convertToLatLng(end));
    }

    private void addDrivingPolyLine(LatLonPoint start, LatLng end) {
        addDrivingPolyLine(CFAMapUtil.convertToLatLng(start), end);
    }

    /**
     * PolylineOptions keeps points in insertion order, so each pair extends the same line rather
     * than starting a separate one.
     */
    private void addDrivingPolyLine(LatLng start, LatLng end){
        mPolylineOptions.add(start, end);
    }

    private void addDrivingPolyLine(DriveStep drivePath){
        mPolylineOptions.addAll(CFAMapUtil.convertArrList(drivePath.getPolyline()));
    }
}
