// Stand-in for AMap's AMapLocationClientOption (AMap's network location cannot run here): the client's settings; only once-mode changes what the stand-in does.
package com.amap.api.location;

public class AMapLocationClientOption {
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean locationCacheEnable = true;
    private boolean needAddress = true;
    private boolean killProcess;
    private boolean onceLocation;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setKillProcess(boolean killProcess) {
        this.killProcess = killProcess;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    @Override
    public String toString() {
        return "AMapLocationClientOption{mode=" + locationMode + ", cache=" + locationCacheEnable
                + ", needAddress=" + needAddress + ", killProcess=" + killProcess + ", once=" + onceLocation + "}";
    }

    /**
     * Only Hight_Accuracy exists in this stub, unlike AMap's enum, which also has Battery_Saving
     * and Device_Sensors.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
