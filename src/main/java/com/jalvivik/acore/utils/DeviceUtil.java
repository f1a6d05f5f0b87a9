/*
 * Static helpers that read facts about the device and the app from Android: the ANDROID_ID
 * setting, whether the build properties look like an emulator's, and the permissions the manifest
 * requests. The emulator test ORs checks on Build fields through null-tolerant helpers, so a
 * missing field counts as no match instead of throwing.
 */
package com.jalvivik.acore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * The device's Settings.Secure.ANDROID_ID; null when the system has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True when the build properties are those of an Android emulator (the SDK's goldfish and
     * ranchu images, Genymotion).
     */
    public static boolean isEmulator(Context context) {
        // Any single match makes the result true; only the brand and device test needs two fields,
        // both starting with "generic".
        return startsWith(Build.FINGERPRINT, "generic")
                || startsWith(Build.FINGERPRINT, "unknown")
                || contains(Build.MODEL, "google_sdk")
                || contains(Build.MODEL, "Emulator")
                || contains(Build.MODEL, "Android SDK built for")
                || contains(Build.MANUFACTURER, "Genymotion")
                || (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || contains(Build.PRODUCT, "sdk_gphone")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * The permissions that the app's manifest asks for (uses-permission); empty when none.
     */
    public static String[] getManifestPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // PackageInfo.requestedPermissions is null when the manifest asks for none, so the
            // empty array below takes its place.
            if (info.requestedPermissions != null) {
                return info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the caller gets the same empty array as for no
            // permissions.
            e.printStackTrace();
        }
        return new String[0];
    }

    private static boolean startsWith(String value, String prefix) {
        // A null field yields false here, and so does a null in contains below.
        return value != null && value.startsWith(prefix);
    }

    private static boolean contains(String value, String part) {
        return value != null && value.contains(part);
    }
}
