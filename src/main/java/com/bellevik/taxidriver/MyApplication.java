/*
 * Sets up the shared libraries once per process: swipe-back tracking, the message socket
 * connection, the speech engine, the AMap SDK, xUtils and the hybrid web user agent. MultiDex is
 * installed in attachBaseContext, so secondary dex files are loaded before onCreate touches any of
 * these classes.
 */
package com.bellevik.taxidriver;

import android.content.Context;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.amap.api.maps.MapsInitializer;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.ResApplication;
import com.bellevik.taxidriver.hybrid.HybridConfigure;
import com.jalvivik.acore.utils.DeviceUtil;
import com.jalvivik.ahybrid.AHybridConfig;
import com.jalvivik.amsg.msg.WebSocketClientManager;
import com.jalvivik.aspeech.ASpeech;
import com.jalvivik.aspeech.SpeechType;
import com.jalvivik.awidget.arch.QMUISwipeBackActivityManager;

import org.xutils.x;

public class MyApplication extends ResApplication {
    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Split on commas in onCreate into app id, API key and secret key of the speech engine, in
     * that order.
     */
    public static final String BAIDU_SPEECH = "YOUR_APP_ID,YOUR_API_KEY,YOUR_SECRET_KEY";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");

        QMUISwipeBackActivityManager.init(this);

        // The message connection opens once at process start; MainForegroundService only checks
        // its state and registers listeners on it.
        WebSocketClientManager.getInstance().connect(BaseSettings.getInstance().getMsgServerUrl());

        try {
            // Emulators use the system speech engine with no keys. On devices the string must
            // split into exactly three parts; otherwise init is skipped without any log entry and
            // speech stays uninitialised.
            if(DeviceUtil.isEmulator(getBaseContext())){
                ASpeech.getInstance().init(this, SpeechType.SYSTEM, null, null, null);
            }else{
                String[] params = BAIDU_SPEECH.split(",");
                if(params.length == 3){
                    ASpeech.getInstance().init(this, SpeechType.BAIDU, params[0], params[1], params[2]);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "speech engine not initialised", e);
        }

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        x.Ext.init(this);

        AHybridConfig.configAmcUserAgent(HybridConfigure.getConfig());

    }

}
