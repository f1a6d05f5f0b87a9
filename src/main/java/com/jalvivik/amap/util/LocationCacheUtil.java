/*
 * Caches location data in the app's private "config" SharedPreferences file. An Address is read
 * back from JSON stored under "address". A latitude/longitude pair is written and read as two
 * separate string entries.
 */
package com.jalvivik.amap.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.model.Address;

public class LocationCacheUtil {
    /**
     * SharedPreferences file name shared by all three methods, so reads see what setLocationCache
     * wrote.
     */
    private static String CONFIG = "config";

    /**
     * 获取本地缓存的定位信息
     */
    public static Address getAddressByCache(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        String addressJson = preferences.getString("address", "");
        if (StringUtil.IsEmptyOrNullString(addressJson)) {
            return null;
        }
        // A missing or empty entry returns null before parsing, so callers must handle null.
        return JSON.parseObject(addressJson, Address.class);
    }

    /**
     * 存储自定义经度和纬度
     */
    public static void setLocationCache(Context context, double latitude, double longitude) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit();
        editor.putString("latitude", String.valueOf(latitude));
        editor.putString("longitude", String.valueOf(longitude));
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 获取本地储存的经纬度
     */
    public static LatLng getLocationCache(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        String latitude = preferences.getString("latitude", "");
        String longitude = preferences.getString("longitude", "");
        // Both values must be present, otherwise the result is null.
        if (StringUtil.IsEmptyOrNullString(latitude) || StringUtil.IsEmptyOrNullString(longitude)) {
            return null;
        }
        LatLng latLng = null;
        // For example, "31.2" and "121.5" become LatLng(31.2, 121.5). An unparseable string is
        // logged and null is returned.
        try {
            latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return latLng;
    }

}
