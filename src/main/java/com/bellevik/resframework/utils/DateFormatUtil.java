package com.bellevik.resframework.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {
    /**
     * Every parse and format below uses this "yyyy-MM-dd HH:mm:ss" pattern.
     */
    static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String toStr(Date date) {
        return dateFormater.format(date);
    }

    /**
     * Returns null when str does not match the pattern. The parse error is only printed.
     */
    public static Date toDate(String str) {
        Date date = null;
        try {
            date = dateFormater.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns null when str does not match the pattern, as toDate does.
     */
    public static Calendar toCalendar(String str) {
        Date date = null;
        try {
            date = dateFormater.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date==null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String toStr(SimpleDateFormat formater,Date date) {
        return formater.format(date);
    }

    public static String formatPlanTime(String str){
        Date date = null;
        try {
            date = dateFormater.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable input gives "".
        if(date==null)
            return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        StringBuffer result = new StringBuffer();
        // The difference in local days from now picks the label, counted across the turn of the
        // year. 0, 1 and 2 give today, tomorrow and the day after. Any other value, including past
        // days, shows month and day. For example, a difference of 3 goes to the default branch.
        long planDay = (calendar.getTimeInMillis()+calendar.get(Calendar.ZONE_OFFSET)+calendar.get(Calendar.DST_OFFSET))/DateUtils.DAY_IN_MILLIS;
        long todayDay = (today.getTimeInMillis()+today.get(Calendar.ZONE_OFFSET)+today.get(Calendar.DST_OFFSET))/DateUtils.DAY_IN_MILLIS;
        switch ((int) (planDay-todayDay)){
            case 0://当天
                result.append("今天").append(DateFormatUtil.toStr(new SimpleDateFormat("HH:mm"),calendar.getTime()));
                break;
            case 1://明天
                result.append("明天").append(DateFormatUtil.toStr(new SimpleDateFormat("HH:mm"),calendar.getTime()));
                break;
            case 2://后天
                result.append("后天").append(DateFormatUtil.toStr(new SimpleDateFormat("HH:mm"),calendar.getTime()));
                break;
            default://其他日期直接显示具体日期
                // Calendar.MONTH is zero-based, hence the +1.
                result.append(calendar.get(Calendar.MONTH)+1).append("月").append(calendar.get(Calendar.DAY_OF_MONTH)).append("日");
                result.append(DateFormatUtil.toStr(new SimpleDateFormat("HH:mm"),calendar.getTime()));
                break;
        }
        return result.toString();
    }

    public static String formatPlanTime(Date date){
        // Goes through the string pattern, so milliseconds are dropped before comparison.
        return formatPlanTime(toStr(date));
    }
}
