/*
 * Publishes whether the GPS location provider is enabled as LiveData. While observers are active,
 * onActive registers a GpsReceiver for the providers-changed broadcast, and onInactive unregisters
 * it. Each broadcast calls getGPSState and hands the result to the instance that getInstance
 * returns. No value is set until the first broadcast, so observers see nothing before a provider
 * change.
 */
package com.bellevik.resframework.broadcastReceiver;

import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.util.Log;

public class GpsLiveData extends LiveData<Boolean> {
    private static final String TAG = "GpsLiveData";
    static Boolean mGpsState;

    private final Context mContext;

    private GpsReceiver mGpsReceiver;
    private final IntentFilter mIntentFilter;
    static GpsLiveData mGpsLiveData;


    public GpsLiveData(Context context) {
        // Keeps the application context, so the static singleton holds no reference to an Activity
        // that was passed in.
        mContext = context.getApplicationContext();
        mGpsReceiver = new GpsReceiver();
        mIntentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
    }

    public static GpsLiveData getInstance(Context context) {
        if (mGpsLiveData == null) {
            mGpsLiveData = new GpsLiveData(context);
        }
        return mGpsLiveData;
    }

    @Override
    protected void onActive() {
        super.onActive();
        Log.d(TAG, "onActive:");
        mContext.registerReceiver(mGpsReceiver, mIntentFilter);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        Log.d(TAG, "onInactive: ");
        mContext.unregisterReceiver(mGpsReceiver);
    }

    public static boolean getGPSState(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return gps;
    }

    private static class GpsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                mGpsState = getGPSState(context);
                // Updates the getInstance singleton, which need not be the object that registered
                // this receiver. setValue needs the main thread, and registerReceiver without a
                // handler delivers onReceive there.
                getInstance(context).setValue(mGpsState);
            }
        }
    }

}
