/*
 * Publishes the phone's call state as LiveData holding a TelephonyManager CALL_STATE code. While
 * observers are active, a PhoneStateReceiver is registered for phone-state-changed and
 * new-outgoing-call broadcasts, and onInactive removes it again. On either broadcast the receiver
 * asks TelephonyManager for the current call state and posts it to the getInstance singleton. As
 * in GpsLiveData, nothing is posted before the first broadcast.
 */
package com.bellevik.resframework.broadcastReceiver;

import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneCallLiveData extends LiveData<Integer> {
    private static final String TAG = "PhoneCallLiveData";
    static PhoneCallLiveData mPhoneCallLiveData;

    private final Context mContext;

    private PhoneStateReceiver mPhoneStateReceiver;
    private final IntentFilter mIntentFilter;


    public PhoneCallLiveData(Context context) {
        mContext = context.getApplicationContext();
        mPhoneStateReceiver = new PhoneStateReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Both actions go to one receiver, which does not tell them apart.
        mIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);//去电
    }

    public static PhoneCallLiveData getInstance(Context context) {
        if (mPhoneCallLiveData == null) {
            mPhoneCallLiveData = new PhoneCallLiveData(context);
        }
        return mPhoneCallLiveData;
    }

    @Override
    protected void onActive() {
        super.onActive();
        Log.d(TAG, "onActive:");
        mContext.registerReceiver(mPhoneStateReceiver, mIntentFilter);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        Log.d(TAG, "onInactive: ");
        mContext.unregisterReceiver(mPhoneStateReceiver);
    }

    private static class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state comes from getCallState at the moment of delivery, not from the intent's
            // extras.
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (mTelephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // postValue hands the value to the main thread, so several posts made before
                    // it runs deliver only the last one.
                    getInstance(context).postValue(TelephonyManager.CALL_STATE_RINGING);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    getInstance(context).postValue(TelephonyManager.CALL_STATE_OFFHOOK);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    getInstance(context).postValue(TelephonyManager.CALL_STATE_IDLE);
                    break;
                // Any other state code is dropped without a post.
                default:
                    break;
            }
        }
    }

}
