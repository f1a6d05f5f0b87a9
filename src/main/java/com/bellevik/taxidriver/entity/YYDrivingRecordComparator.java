/*
 * Orders DrivingRecord items by planned time, earliest first, parsing each getPlanTime value with
 * DateFormatUtil.toDate.
 */
package com.bellevik.taxidriver.entity;

import com.bellevik.resframework.entity.DrivingRecord;
import com.bellevik.resframework.utils.DateFormatUtil;

import java.util.Comparator;
import java.util.Date;

public class YYDrivingRecordComparator implements Comparator<DrivingRecord> {
    @Override
    public int compare(DrivingRecord o1, DrivingRecord o2) {
        Date d1 = DateFormatUtil.toDate(o1.getPlanTime());
        Date d2 = DateFormatUtil.toDate(o2.getPlanTime());
        // Equal instants return 0, and a stable sort such as List.sort then keeps those records in
        // input order.
        if (d1.before(d2)) {
            return -1;
        }
        return d1.after(d2) ? 1 : 0;
    }
}
