// Stand-in for AMap's AMapUtils (AMap's map SDK cannot run here): great-circle distance on a spherical earth, and opening navigation in whatever installed app handles it.
package com.amap.api.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;

import java.util.Locale;

public final class AMapUtils {
    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371000;

    private AMapUtils() {
    }

    /**
     * Metres between two points along the sphere (haversine). An unknown point (null) gives 0,
     * so a list can still show its rows before the first location fix.
     */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return 0f;
        }
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0, 1 - h)));
        return (float) (EARTH_RADIUS * c);
    }

    /**
     * Opens navigation to the target: the AMap app's navi URI when an app handles it, otherwise a
     * geo URI for any map app. Throws when no installed app handles either.
     */
    public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
        if (para == null || para.getTargetPoint() == null) {
            throw new AMapException("导航参数错误：没有终点");
        }
        LatLng target = para.getTargetPoint();
        Uri amapUri = Uri.parse(String.format(Locale.US,
                "androidamap://navi?sourceApplication=%s&lat=%f&lon=%f&dev=0&style=%d",
                Uri.encode(context.getPackageName()), target.latitude, target.longitude, para.getNaviStyle()));
        Uri geoUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f",
                target.latitude, target.longitude, target.latitude, target.longitude));
        for (Uri uri : new Uri[]{amapUri, geoUri}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                return;
            }
        }
        throw new AMapException("未找到可以导航的应用，请安装高德地图");
    }
}
