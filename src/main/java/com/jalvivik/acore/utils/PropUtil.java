/*
 * Loads a properties file from the app's assets as UTF-8 text, returning null when opening or
 * reading fails.
 */
package com.jalvivik.acore.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropUtil {

    private PropUtil() {
    }

    /**
     * Reads a properties file (UTF-8) from the app's assets, for example
     * "config/baseConfig.properties"; null when it cannot be read.
     */
    public static Properties loadConfig(Context context, String file) {
        InputStream in = null;
        try {
            in = context.getAssets().open(file);
            Properties properties = new Properties();
            // Using a UTF-8 reader instead of load(InputStream), which reads ISO-8859-1, keeps
            // non-Latin values intact.
            properties.load(new InputStreamReader(in, "UTF-8"));
            return properties;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed whether loading succeeded or not; a failed close is only logged
            // and does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
