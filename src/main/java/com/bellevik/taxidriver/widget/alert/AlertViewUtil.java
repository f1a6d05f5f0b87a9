/*
 * Static helpers that build and show an AlertView on whichever activity MyActivityManager reports
 * as current. Clicks go to the given listener.
 */
package com.bellevik.taxidriver.widget.alert;

import com.jalvivik.acore.base.MyActivityManager;

public class AlertViewUtil {

    /**
     * button2 is wrapped as the single entry of the string-array argument; the next argument is
     * passed as null.
     */
    public static void showAlertView(final String title, final String msg, final String button1, final String button2, final OnItemClickListener onItemClickListener) {
        AlertView alertView = new AlertView(title, msg,button1,
                new String[]{button2},
                null,
                MyActivityManager.getInstance().currentActivity(), AlertView.Style.Alert, onItemClickListener);
        alertView.show();
    }

    /**
     * Same as the overload above, with fixed cancel and confirm labels.
     */
    public static void showAlertView(final String title, final String msg, final OnItemClickListener onItemClickListener) {
        AlertView alertView = new AlertView(title, msg,"取消",
                new String[]{"确定"},
                null,
                MyActivityManager.getInstance().currentActivity(), AlertView.Style.Alert, onItemClickListener);
        alertView.show();
    }

}
