package com.bellevik.taxidriver.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BitmapUtil {
    private static final int JPEG_QUALITY = 90;

    /**
     * Writes the bitmap to dirName/fileName inside the app's cache directory (isCache true) or its
     * files directory (false), replacing a file of that name, and returns the file's absolute path.
     * A name ending in ".png" is written as PNG, any other as JPEG. Returns null when the bitmap is
     * null or the file cannot be written.
     */
    public static String saveBitMapToFile(Context context, String dirName, String fileName, Bitmap bitmap, boolean isCache) {
        if (bitmap == null) {
            return null;
        }
        File root = isCache ? context.getCacheDir() : context.getFilesDir();
        File dir = new File(root, dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, JPEG_QUALITY, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing left to do
                }
            }
        }
    }
}
