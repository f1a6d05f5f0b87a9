package com.bellevik.resframework.broadcastReceiver;

import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Holds the active network (null when there is none). The receiver is registered only while the
 * LiveData has active observers, and each connectivity broadcast sets the then-active network.
 */
public class NetworkLiveData extends LiveData<NetworkInfo> {
    private static final String TAG = "NetworkLiveData";
    static NetworkLiveData mNetworkLiveData;

    private final Context mContext;
    private final NetworkReceiver mNetworkReceiver;
    private final IntentFilter mIntentFilter;

    public NetworkLiveData(Context context) {
        // The application context is kept so the shared instance does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mNetworkReceiver = new NetworkReceiver();
        mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Creates the instance on first use. Later calls ignore their context argument and return that
     * same instance.
     */
    public static NetworkLiveData getInstance(Context context) {
        if (mNetworkLiveData == null) {
            mNetworkLiveData = new NetworkLiveData(context);
        }
        return mNetworkLiveData;
    }

    @Override
    protected void onActive() {
        super.onActive();
        Log.d(TAG, "onActive:");
        mContext.registerReceiver(mNetworkReceiver, mIntentFilter);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        Log.d(TAG, "onInactive: ");
        // LiveData calls onInactive only after onActive, so this always matches an earlier
        // registration.
        mContext.unregisterReceiver(mNetworkReceiver);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Receivers registered without a handler are called on the main thread, where
                // setValue must run.
                getInstance(context).setValue(getActiveNetworkInfo(context));
            }
        }
    }
}
