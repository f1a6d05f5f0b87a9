package com.jalvivik.acore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChanelUtil {
    /**
     * The name of the application meta-data that holds the channel.
     */
    private static final String CHANNEL_KEY = "CHANNEL";

    private ChanelUtil() {
    }

    /**
     * The distribution channel from the manifest's application meta-data "CHANNEL", or "" when
     * there is none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get(CHANNEL_KEY);
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
