// Stand-in for AMap's AMapLocationListener (AMap's network location cannot run here): receives each answer of AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
