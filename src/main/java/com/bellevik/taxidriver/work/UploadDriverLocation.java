/*
 * Receives CFLocation updates and throttles uploads of the driver's position and heading to the
 * location service. start registers this singleton as a listener and stop removes it.
 * onLocationChange uploads on the first fix, then once the accumulated interval reaches ten
 * seconds, or sooner when the driver has moved far enough at a plausible speed. Each upload sends
 * one comma-joined string, and the server's reply and any failure are ignored. Nothing is sent
 * while there is no login response.
 */
package com.bellevik.taxidriver.work;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.taxidriver.net.Api;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;
import com.jalvivik.amap.CFLocation;
import com.jalvivik.amap.model.Address;

import java.util.HashMap;

public class UploadDriverLocation implements CFLocation.LocationChangeListener{


    private static final String TAG = "UploadDriverLocation";
    private static UploadDriverLocation instance;
    public static UploadDriverLocation getInstance(){
        if(instance == null){
            instance = new UploadDriverLocation();
        }
        return instance;
    }


    /**
     * Position of the last upload; stays null until the first fix arrives while logged in.
     */
    private LatLng lastLatLng = null;
    private int lastRotateAngle = 0;
    /**
     * Accumulates the CFLocation interval since the last upload; the thresholds below treat it as
     * milliseconds.
     */
    private int totalSecond = 0;

    /**
     * Sends "longitude,latitude,angle", for example "116.4,39.9,90". It expects lastLatLng to be
     * set, which onLocationChange does before every call.
     */
    public void uploadDriverLocaiton(){
        if (BaseSettings.getInstance().getLoginResponse() == null) {
            return;
        }
        HashMap<String , String > body = new HashMap<>();
        body.put("arg" , lastLatLng.longitude+","+lastLatLng.latitude +","+ lastRotateAngle );
        Api.getLocationService()
                .updateDriverLocationForMonitor(body)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    public void onNext(ResponseEntity result) {
                    }

                    @Override
                    protected void onFail(NetError error) {
                    }
                });
    }

    public void stop() {
        CFLocation.getInstance().removeListener(this);
    }

    public void start() {
        // Removing first keeps repeated start calls from registering this listener more than once.
        stop();
        CFLocation.getInstance().addListener(this);
    }

    @Override
    public void onLocationChange(LatLng latLng, int rotateAngle) {
        // The angle is kept even while logged out, so the next upload carries the newest heading.
        lastRotateAngle = rotateAngle;
        if (BaseSettings.getInstance().getLoginResponse() == null) {
            return;
        }
        if(lastLatLng == null){
            lastLatLng = latLng;
            uploadDriverLocaiton();
            return;
        }
        totalSecond += CFLocation.getInstance().getCurInterval();
        //10秒更新一次
        if(totalSecond >= 10 * 1000){
            lastLatLng = latLng;
            totalSecond = 0;
            uploadDriverLocaiton();
            return;
        }
        float distance = AMapUtils.calculateLineDistance(lastLatLng , latLng);
        // Example: 30 m over 4000 ms gives 7.5 m/s, so the upload goes ahead. If no time has
        // accumulated, the float division gives infinity or NaN, the check fails and nothing is
        // sent.
        float speed = distance / (totalSecond / 1000f);     // metres per second
        if(distance >= 20 && speed <= 400f){//移动不少于20米且速度不超过上限时才更新位置
            lastLatLng = latLng;
            totalSecond = 0;
            uploadDriverLocaiton();
        }
    }

    @Override
    public void onRotateAngleChange(int rotateAngle) {
        lastRotateAngle = rotateAngle;
    }

    @Override
    public void onCityChange(Address address) {

    }
}
