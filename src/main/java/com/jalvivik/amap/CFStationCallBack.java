/*
 * Single callback invoked with a station name when it is clicked.
 */
package com.jalvivik.amap;

public interface CFStationCallBack {
    void onClick(String stationName);
}
