/*
 * Turns orientation sensor readings into heading callbacks. start() registers this listener at UI
 * rate. onSensorChanged() passes values[0] on only when it differs from the last reported value by
 * at least MIN_CHANGE. stop() unregisters the listener and clears the stored value.
 */
package com.jalvivik.amap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the device's orientation sensor and reports its heading (degrees clockwise from
 * north, [0, 360)) whenever it has turned by at least one degree since the last report. A device
 * without the sensor reports nothing.
 */
public class CFOrientationListener implements SensorEventListener {
    private static final float MIN_CHANGE = 1f;

    private final SensorManager sensorManager;
    private OnOrientationListener onOrientationListener;
    private float lastX = Float.NaN;

    public CFOrientationListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        if (sensorManager == null) {
            return;
        }
        // getDefaultSensor returns null on devices without this sensor, and then nothing is
        // registered.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Resetting to NaN means the first reading after the next start() is always reported.
        lastX = Float.NaN;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
            return;
        }
        float x = event.values[0];
        // Example: last 90.0, new 90.6 differs by 0.6 and is skipped; 91.2 differs by 1.2 and is
        // reported. Across north, 359.5 then 0.3 differ by 359.2, so that reading is reported.
        if (!Float.isNaN(lastX) && Math.abs(x - lastX) < MIN_CHANGE) {
            return;
        }
        lastX = x;
        // The stored value is updated even with no listener set, so a listener set later is
        // measured against the latest reading.
        if (onOrientationListener != null) {
            onOrientationListener.onOrientationChanged(x);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
