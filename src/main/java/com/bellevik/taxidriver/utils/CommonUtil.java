/*
 * Android helpers: one opens the phone dialer with a number filled in, the other wraps text in an
 * HTML font tag of a given colour.
 */
package com.bellevik.taxidriver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonUtil {

    public static void turnCall(Context context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        // Needed when context is not an Activity, because starting an activity from such a context
        // without a new task fails.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String createColorHtml(String msg, String color) {
        StringBuilder html = new StringBuilder();
        // For msg "5" and color "#FF0000" the result is <font color="#FF0000">5</font>.
        html.append("<font color=\"").append(color).append("\">")
                .append(msg)
                .append("</font>");
        return html.toString();
    }
}
