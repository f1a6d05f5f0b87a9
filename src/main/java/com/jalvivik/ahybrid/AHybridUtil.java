package com.jalvivik.ahybrid;

import android.content.Context;

import java.io.File;

public class AHybridUtil {

    /**
     * The name of the web views' cache directory, as configured in AHybridConfig.
     */
    public static String getCacheDir() {
        return AHybridConfig.CACHE_DISK_DIR;
    }

    /**
     * The absolute path of the directory dirName in the app's cache directory, created when
     * missing.
     */
    public static String getHybridCacheDir(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
