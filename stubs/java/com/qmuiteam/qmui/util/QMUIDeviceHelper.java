// Stand-in for QMUI's QMUIDeviceHelper (QMUI 1.x for the support library is not served): tells whether the system is Xiaomi's MIUI.
package com.qmuiteam.qmui.util;

import android.text.TextUtils;

public class QMUIDeviceHelper {

    /** MIUI sets the system property ro.miui.ui.version.name; other systems leave it empty. */
    public static boolean isMIUI() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }
}
