/*
 * Singleton that builds message ids from a system code, a second-resolution timestamp, a fixed "2"
 * and a daily counter.
 */
package com.jalvivik.amsg.msg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MsgIdCreator {
    private static MsgIdCreator ourInstance = new MsgIdCreator();
    private String sysCode = "rideEasy";
    /**
     * Per-day sequence number. It is incremented before use, so the first id of a day ends in
     * 00000001.
     */
    private int baseId = 0;
    private Date beforeDate;
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static MsgIdCreator getInstance() {
        return ourInstance;
    }

    private MsgIdCreator() {
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public int getBaseId() {
        return baseId;
    }

    public void setBaseId(int baseId) {
        this.baseId = baseId;
    }

    public String getMsgId() {
        Date now = new Date();
        // The counter resets when the day-of-year of this call differs from that of the previous
        // call.
        if (beforeDate != null) {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            int day_now = nowCal.get(Calendar.DAY_OF_YEAR);
            nowCal.setTime(beforeDate);
            int day_before = nowCal.get(Calendar.DAY_OF_YEAR);
            if (day_now != day_before) {
                baseId = 0;
            }
        }
        beforeDate = now;

        baseId++;
        String date = dateFormat.format(now);
        String id = String.format("%08d", baseId);
        // For example, the third id of a day reads sysCode-yyyyMMddHHmmss-2-00000003. Counts above
        // 99999999 simply use more digits.
        return sysCode + "-" + date + "-" + "2" + "-" + id;
    }
}
