/*
 * Callbacks marking the start of a reverse-geocode lookup and delivering its address result.
 */
package com.jalvivik.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;

public interface CFRegeocodeListener {
    void onRegeocodeStart();
    void onRegeocodeFinish(RegeocodeAddress regeocodeAddress, String coordinateType, LatLng latLng);
}
