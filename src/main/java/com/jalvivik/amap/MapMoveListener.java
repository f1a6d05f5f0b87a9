/*
 * Callbacks for when map movement starts and when it ends at a point.
 */
package com.jalvivik.amap;

import com.amap.api.maps.model.LatLng;

public interface MapMoveListener {
    void onMoveStart();
    void onMoveOver(LatLng latLng);
}
