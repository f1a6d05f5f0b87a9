/*
 * Animates markers along straight segments on a background thread. Producers put MoveMarkerData
 * items into the public queue. moveLooper starts a thread that polls it, places each marker at its
 * segment start and rotates it toward the end. It then steps the latitude in increments, takes
 * longitude from the segment's line equation, and sleeps TIME_INTERVAL between moves.
 * stopMoveLooper raises a volatile flag that the thread checks between segments, and then the
 * optional listener is called.
 */
package com.jalvivik.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.concurrent.LinkedBlockingQueue;

public class MoveMarker {
    private static final int TIME_INTERVAL = 50; // millis

    public LinkedBlockingQueue<MoveMarkerData> queue = new LinkedBlockingQueue<>();

    private volatile boolean stopMoveLooper = false;

    private StopMoveLooperListener listener = null;

    /**
     * Increments per segment, since getDistance divides by it; with the default 20 and 50 ms
     * pauses a sloped segment takes about 20 moves, near one second.
     */
    private int step = 20;

    public MoveMarker() {
    }

    public MoveMarker(int step) {
        this.step = step;
    }

    /**
     * Rotation in degrees: atan(k) in degrees, plus 180 when the latitude change and slope have
     * opposite signs, minus 90. From (0,0) to (1,1) k is 1, giving 45 - 90 = -45. From (0,0) to
     * (-1,-1) k is also 1, but the sign test adds 180, giving 135. A same-longitude segment
     * returns 0 going north, else 180.
     */
    private double getAngle(LatLng begin, LatLng end) {

        double k = getSlope(begin, end);

        if (k == Double.MAX_VALUE){
            if (end.latitude > begin.latitude){
                return 0;
            } else {
                return 180;
            }
        }



        double deg = 0;

        if ((end.latitude - begin.latitude) * k < 0){
            deg = 180;
        }
        double rotate = 0;
        rotate = (Math.atan(k) / Math.PI * 180) + deg;
        return rotate - 90;
    }

    private double getInterception(double slope, LatLng latlng){
        return latlng.latitude - slope * latlng.longitude;
    }

    /**
     * Latitude change per longitude change. Equal longitudes return Double.MAX_VALUE, which
     * callers treat as vertical. Equal latitudes use 0.00001 as numerator, so k is never zero and
     * (j - intercept) / k stays finite; a longitude change of 2 then gives 0.000005.
     */
    private double getSlope(LatLng begin, LatLng end) {
        if (end.longitude - begin.longitude == 0){
            return Double.MAX_VALUE;
        }
        double divator = end.latitude - begin.latitude;
        if (divator == 0){
            divator = 0.00001;
        }
        return divator / (end.longitude - begin.longitude);
    }

    /**
     * Straight-line length in degrees divided by step, the length of one increment.
     */
    private double getDistance(LatLng begin, LatLng end){
        return Math.sqrt(
                Math.pow(end.latitude - begin.latitude, 2) +
                        Math.pow(end.longitude - begin.longitude, 2)
        ) / step;
    }

    /**
     * Latitude share of one increment on a line of slope k, |d*k|/sqrt(1+k*k); k = 1 and d = 0.1
     * give about 0.0707, while a vertical segment moves the full d.
     */
    private double getXMoveDistance(double slope, double distance){
        if (slope == Double.MAX_VALUE){
            return distance;
        }
        return Math.abs((distance * slope) / Math.sqrt(1 + slope * slope));
    }

    public void moveLooper() {
        // Each call clears the flag and starts another thread; all such threads share the queue
        // and flag.
        stopMoveLooper = false;

        new Thread() {
            public void run() {
                while (!stopMoveLooper) {
                    MoveMarkerData moveMarkerData = queue.poll();

                    // Empty queue or zero-length segment: wait one interval and poll again, so an
                    // idle looper wakes every 50 ms.
                    if (moveMarkerData == null
                            || moveMarkerData.getStartPoint().equals(moveMarkerData.getEndPoint())) {
                        try {
                            Thread.sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    LatLng startPoint = moveMarkerData.getStartPoint();
                    LatLng endPoint = moveMarkerData.getEndPoint();
                    Marker marker = moveMarkerData.getMarker();

                    if (marker != null){
                        marker.setPosition(startPoint);
                    }
                    if (marker != null){
                        marker.setRotateAngle((float)getAngle(startPoint, endPoint));
                    }

                    double k = getSlope(startPoint, endPoint);

                    // True when heading south; j then falls by a positive xMoveDistance, otherwise
                    // it rises by the negated value.
                    boolean direction = startPoint.latitude > endPoint.latitude;

                    double intercept = getInterception(k, startPoint);

                    double distance = getDistance(startPoint, endPoint);

                    double xMoveDistance = direction ? getXMoveDistance(k, distance) : getXMoveDistance(k, distance) * -1;

                    if (xMoveDistance == Double.NaN){
                        continue;
                    }

                    // Runs while j stays on the start side of the end latitude. Longitude comes
                    // from the line equation, so the marker may stop short of endPoint. A level
                    // segment follows getSlope's stand-in slope, whose line meets the end longitude
                    // 0.00001 above the end latitude.
                    double endLatitude = startPoint.latitude == endPoint.latitude
                            ? endPoint.latitude + 0.00001 : endPoint.latitude;
                    for (double j = startPoint.latitude; j > endLatitude == direction; j -= xMoveDistance) {
                        LatLng latLng;
                        if (k != Double.MAX_VALUE) {
                            latLng = new LatLng(j, (j - intercept) / k);
                        } else {
                            latLng = new LatLng(j, startPoint.longitude);
                        }
                        // Without a marker the increments and sleeps still run, so the segment
                        // takes the same time.
                        if (marker != null){
                            marker.setPosition(latLng);
                        }
                        try {
                            Thread.sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached only after the flag is seen, which the inner loop never checks, so the
                // current segment finishes first; onStoped runs on the looper thread.
                if (listener != null){
                    listener.onStoped();
                }
            }
        }.start();
    }

    public void stopMoveLooper(){
        stopMoveLooper = true;
    }

    public void setStopMoveLooperListener(StopMoveLooperListener listener){
        this.listener = listener;
    }

    public interface StopMoveLooperListener{
        void onStoped();
    }
}
