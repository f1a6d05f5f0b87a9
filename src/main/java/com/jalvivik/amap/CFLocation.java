/*
 * Singleton that runs the AMap location client in one-shot mode, re-triggered by a Handler timer
 * every curInterval milliseconds, and passes fixes, compass rotation and area-code changes on to
 * registered listeners. start() or forceStart() builds the client, the timer Runnable and an
 * orientation listener. onLocationChanged stores each successful fix, notifies listeners and
 * refreshes one shared Address. Address lookup stays on until the first address arrives;
 * locationOnce then turns it off, and locationOnceWithAddress turns it back on. Once
 * startStateMonitor registers the instance, moving between background and foreground switches the
 * interval through onStateChange.
 */
package com.jalvivik.amap;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.model.Address;
import com.jalvivik.amap.util.LocationCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class CFLocation implements AMapLocationListener, ABaseApplication.StateChangeListener {
    private static final String TAG = "CFLocation";

    private static CFLocation ourInstance;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static CFLocation getInstance() {
        if (ourInstance == null) {
            ourInstance = new CFLocation();
        }
        return ourInstance;
    }

    /**
     * Listeners are notified in the order they were registered; addListener skips one that is
     * already present.
     */
    private volatile ArrayList<LocationChangeListener> mListeners = new ArrayList<>();
    public void addListener(LocationChangeListener container) {
        if(!mListeners.contains(container)){
            mListeners.add(container);
        }
    }

    public void removeListener(LocationChangeListener container) {
        mListeners.remove(container);
    }

    public void removeAllListener() {
        mListeners.clear();
    }

    //定位参数
    private int curInterval = 5000;//频率
    private int beforeInterval = 5000;
    /**
     * Last compass angle in degrees, 360 minus the orientation reading; it stays 0 until the
     * orientation listener reports.
     */
    private int curRotateAngle = 0;
    private AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Set by start/forceStart and cleared only by onDestory; locationOnce, locationOnceWithAddress
     * and the interval setters leave the client alone while it is false.
     */
    private volatile boolean isStart = false;
    /**
     * Keeps the timer Runnable from re-entering while a tick is still running.
     */
    private volatile boolean _excuting = false;
    private AMapLocation _lastLocation = null;
    private Address _lastAddress = null;

    private Runnable mRunnale = null;
    private Handler mhandler = null;
    private CFOrientationListener mCFOrientationListener;

    /**
     * A second call does nothing until onDestory resets isStart; forceStart rebuilds without that
     * check.
     */
    public void start() {
        if (isStart) return;
        isStart = true;
        //初始化定位
        startLocation();
        //启动方向监听
        startOrientationListener();
    }

    /**
     * Unlike start(), this has no guard: every call stops the client, orientation listener and
     * timer already running and builds a new client, orientation listener, Runnable and Handler.
     */
    public void forceStart() {
        if (mCFOrientationListener != null) mCFOrientationListener.stop();
        if (mlocationClient != null) mlocationClient.onDestroy();
        if (mhandler != null) mhandler.removeCallbacks(mRunnale);
        isStart = true;
        //初始化定位
        startLocation();
        //启动方向监听
        startOrientationListener();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An error code of 0 is the client's success result; any other code only logs.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {//定位成功
            Log.w(TAG, "定位成功," + amapLocation.toString());
            _lastLocation = amapLocation;
            // LocationCacheUtil stores the coordinates, and getLastKnownLatLng reads them back
            // when no fix has arrived yet.
            LocationCacheUtil.setLocationCache(ABaseApplication.instance().getBaseContext(), amapLocation.getLatitude(), amapLocation.getLongitude());//set at only one place
            LatLng curLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            //通知订阅者
            if (mListeners.size() > 0) {
                Iterator iterator = this.mListeners.iterator();
                while (iterator.hasNext()) {
                    LocationChangeListener listener = (LocationChangeListener) iterator.next();
                    listener.onLocationChange(curLatLng, curRotateAngle);
                }
            }
            //获取地址
            if (!StringUtil.isBlank(amapLocation.getAdCode())) {
                if (_lastAddress == null)
                    _lastAddress = new Address();
                // The old code is read before it is overwritten. When it is null or differs,
                // onCityChange fires, so a move from area A to area B notifies once and repeated
                // fixes inside B do not.
                String lastAdCode = _lastAddress.getAdCode();
                _lastAddress.setAdCode(amapLocation.getAdCode());
                _lastAddress.setCity(amapLocation.getCity());
                _lastAddress.setCityCode(amapLocation.getCityCode());
                _lastAddress.setDistrict(amapLocation.getDistrict());
                _lastAddress.setProvince(amapLocation.getProvince());
                _lastAddress.setSpeed(amapLocation.getSpeed());
                _lastAddress.setAccuracy(amapLocation.getAccuracy());
                _lastAddress.setAddress(amapLocation.getAddress());
                _lastAddress.setPoiName(amapLocation.getPoiName());
                //判断城市是否更改
                if (lastAdCode == null || !lastAdCode.equals(amapLocation.getAdCode())) {
                    if (mListeners.size() > 0) {
                        Iterator iterator = this.mListeners.iterator();
                        while (iterator.hasNext()) {
                            LocationChangeListener listener = (LocationChangeListener) iterator.next();
                            // Each listener gets the same Address object, which later fixes update
                            // in place.
                            listener.onCityChange(_lastAddress);
                        }
                    }
                }
            }
        } else if (amapLocation != null) {
            // On failure, listeners hear nothing and _lastLocation keeps the previous good fix.
            Log.w(TAG, "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            Log.w(TAG, "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getLocationDetail());
        } else {
            Log.w(TAG, "定位失败");
        }
    }

    private void startOrientationListener() {
        //开启方向监听
        mCFOrientationListener = new CFOrientationListener(ABaseApplication.instance().getBaseContext());
        mCFOrientationListener.setOnOrientationListener(new CFOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // The cast truncates before subtracting: a reading of 90.7 gives 360 - 90 = 270,
                // and a reading of 0 gives 360, not 0.
                curRotateAngle = 360 - (int) x;
                //通知订阅者
                if (mListeners.size() > 0) {
                    Iterator iterator = CFLocation.this.mListeners.iterator();

                    while (iterator.hasNext()) {
                        LocationChangeListener listener = (LocationChangeListener) iterator.next();
                        listener.onRotateAngleChange(curRotateAngle);
                    }
                }
            }
        });
        mCFOrientationListener.start();
    }

    private void startLocation() {
        //初始化定位
        mlocationClient = new AMapLocationClient(ABaseApplication.instance().getBaseContext());
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Battery_Saving，低功耗模式；Hight_Accuracy ，高精度模式；Device_Sensors，仅设备模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //关闭缓存定位，返回地址信息
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setKillProcess(true);
        //设置只定位一次，由Handler循环触发
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // Each tick requests one fix and then re-arms itself, so the timer runs until
        // removeCallbacks cancels it.
        mRunnale = new Runnable() {
            @Override
            public void run() {
                if (!_excuting) {
                    _excuting = true;
                    locationOnce();
                    locationLoop();
                    _excuting = false;
                }
            }
        };
        // The no-argument Handler binds to the calling thread's Looper, so start must be called
        // from a thread that has one.
        mhandler = new Handler();
        // First fix is requested at once instead of waiting one interval. After the handler: with an
        // address already known (a restart), locationOnce resets the timer.
        locationOnce();
        locationLoop();
    }

    /**
     * Removing the pending post first means only one tick is ever queued, and each call restarts
     * the countdown instead of stacking posts.
     */
    private void locationLoop() {
        mhandler.removeCallbacks(mRunnale);
        mhandler.postDelayed(mRunnale, curInterval);
    }

    private void stopLocationLoop() {
        mhandler.removeCallbacks(mRunnale);
    }

    /**
     * When already started, this requests an immediate fix without moving the timer; otherwise it
     * starts everything.
     */
    public void forceLocation() {
        if (isStart) {
            mlocationClient.startLocation();
        } else {
            start();
        }
    }

    /**
     * Until an address is known, this only requests a fix with address lookup. After that, the
     * first call stops the timer and client, switches address lookup off, applies the option and
     * re-arms the timer; later calls only request a fix.
     */
    private void locationOnce() {
        if (isStart) {
            if (_lastAddress == null) {
                mlocationClient.startLocation();
            } else {
                if (mLocationOption.isNeedAddress()) {
                    stopLocationLoop();
                    mlocationClient.stopLocation();
                    mLocationOption.setNeedAddress(false);
                    mlocationClient.setLocationOption(mLocationOption);
                    locationLoop();
                }
                mlocationClient.startLocation();
            }
        }
    }

    /**
     * This switches address lookup back on and clears _lastAddress, so getLastAddress returns null
     * and locationOnce keeps asking for addresses until a fix with an area code arrives.
     */
    public void locationOnceWithAddress() {
        if (isStart) {
            if (!mLocationOption.isNeedAddress()) {
                stopLocationLoop();
                mlocationClient.stopLocation();
                mLocationOption.setNeedAddress(true);
                mlocationClient.setLocationOption(mLocationOption);
                _lastAddress = null;
                locationLoop();
            }
            mlocationClient.startLocation();
        }
    }

    /**
     * The old interval is saved even when the new mode gives the same value: going from 5000 to
     * MODE_30S leaves beforeInterval 5000 and curInterval 30000.
     */
    public void changeSenseMode(SenseMode mode) {
        beforeInterval = curInterval;
        switch (mode) {
            case MODE_2S:
                curInterval = 2 * 1000;
                break;
            case MODE_5S:
                curInterval = 5 * 1000;
                break;
            case MODE_10S:
                curInterval = 10 * 1000;
                break;
            case MODE_30S:
                curInterval = 30 * 1000;
                break;
            case MODE_60S:
                curInterval = 60 * 1000;
                break;
            case MODE_120S:
                curInterval = 120 * 1000;
                break;
        }
        // While running, the timer restarts with the new delay and a fix is requested at once
        // rather than after the old delay.
        if (isStart) {
            locationLoop();
            locationOnce();
        }
    }

    public void changeInterval(int interval) {
        // Values below 2000 ms are ignored, and both stored intervals stay as they were.
        if (interval < 2000) return;
        beforeInterval = curInterval;
        curInterval = interval;
        if (isStart) {
            locationLoop();
            locationOnce();
        }
    }

    public int getCurInterval() {
        return curInterval;
    }

    public int getBeforeInterval() {
        return beforeInterval;
    }

    public int getLastKnownRotateAngle() {
        return curRotateAngle;
    }

    public AMapLocation getLastKnownLocation() {
        return _lastLocation;
    }

    /**
     * Without a fix this run, the cached coordinates are returned; otherwise a new LatLng is built
     * on each call.
     */
    public LatLng getLastKnownLatLng() {
        if (_lastLocation == null)
            return LocationCacheUtil.getLocationCache(ABaseApplication.instance().getBaseContext());
        return new LatLng(_lastLocation.getLatitude(), _lastLocation.getLongitude());
    }

    public Address getLastAddress() {
        return _lastAddress;
    }

    /**
     * Listeners are cleared as well, so they must be added again after a restart. _lastLocation,
     * _lastAddress and the intervals are kept.
     */
    public void onDestory() {
        mListeners.clear();
        if (mCFOrientationListener != null) {
            mCFOrientationListener.stop();
        }
        mCFOrientationListener = null;
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        if (mhandler != null) {
            mhandler.removeCallbacks(mRunnale);
        }
        mhandler = null;
        isStart = false;
    }

    //监听进入后台与回到前台
    public void startStateMonitor() {
        // onStateChange only receives events after this registers the instance with the
        // application.
        ABaseApplication.instance().addListener(this);
    }

    @Override
    public void onStateChange(boolean isBackground) {
        // Example: at 2000 ms, going to the background saves 2000 and sets 30000, and coming back
        // restores 2000. At 10000 ms, coming back gives 5000, not 10000.
        if (isBackground) {
            changeSenseMode(SenseMode.MODE_30S);
        } else {
            if (beforeInterval < 5000)
                changeInterval(beforeInterval);
            else
                changeSenseMode(SenseMode.MODE_5S);
        }
    }

    //记录地址到本地文件
    private String saveLocationToFile(AMapLocation amapLocation) {
        // Appends one block to location.log: the time, the error code and info, the details, and,
        // when an area code exists, that code with longitude before latitude. The file name is
        // returned even when storage is not mounted and nothing was written; null comes back only
        // when writing throws.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        StringBuffer sb = new StringBuffer();
        String time = sdf.format(new Date());
        if (amapLocation != null) {
            sb.append("时间：" + time);
            sb.append("\n");
            sb.append("错误码：" + amapLocation.getErrorCode() + "----" + amapLocation.getErrorInfo());
            sb.append("\n");
            sb.append("详情：" + amapLocation.getLocationDetail());
            sb.append("\n");
            if (amapLocation.getAdCode() != null) {
                sb.append("位置信息：" + amapLocation.getAdCode() + " " + amapLocation.getLongitude() + "," + amapLocation.getLatitude());
                sb.append("\n\n\n");
            }
        }
        try {
            String sdStatus = Environment.getExternalStorageState();
            if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File("/sdcard/crash/");
                if (!dir.exists())
                    dir.mkdirs();
                FileOutputStream fout = new FileOutputStream("/sdcard/crash/" + "location.log", true);
                fout.write(sb.toString().getBytes());
                fout.close();
            }
            return "location.log";
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return null;
    }

    public interface LocationChangeListener {
        /**
         * rotAngel carries the last known compass angle at the moment of the fix.
         */
        void onLocationChange(LatLng curLatLng, int rotAngel);

        void onRotateAngleChange(int rotAngel);

        void onCityChange(Address address);
    }

    /**
     * changeSenseMode maps these to 2, 5, 10, 30, 60 and 120 seconds.
     */
    public enum SenseMode {
        MODE_2S,
        MODE_5S,
        MODE_10S,
        MODE_30S,
        MODE_60S,
        MODE_120S
    }
}
