/*
 * Orders dispatches by the straight-line distance from a fixed point to each dispatch's current
 * target, nearest first, for use in sorting.
 */
package com.bellevik.taxidriver.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bellevik.resframework.entity.Dispatch;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Dispatch> {

    /**
     * Set once in the constructor, so a new position needs a new comparator.
     */
    private LatLng curLocation;

    public DistanceComparator(LatLng point) {
        this.curLocation = point;
    }

    // 比较两个派单的目标点（执行状态小于40取上车点，否则取目的地）与curLocation之间的距离
    @Override
    public int compare(Dispatch d1, Dispatch d2) {
        LatLng firstPoint = d1.getExecuteState() < 40 ? d1.getOrderInfo().getFromLocaleXY() : d1.getOrderInfo().getToLocaleXY();
        float d1Distance = AMapUtils.calculateLineDistance(curLocation, firstPoint);

        firstPoint = d2.getExecuteState() < 40 ? d2.getOrderInfo().getFromLocaleXY() : d2.getOrderInfo().getToLocaleXY();
        float d2Distance = AMapUtils.calculateLineDistance(curLocation, firstPoint);
        // Float.compare puts the smaller distance first and returns 0 for equal distances.
        return Float.compare(d1Distance, d2Distance);
    }
}
