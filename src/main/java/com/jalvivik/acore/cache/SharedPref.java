package com.jalvivik.acore.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's private shared preferences file.
 */
public class SharedPref {
    private static final String FILE_NAME = "acore_shared_pref";
    private final SharedPreferences preferences;

    /**
     * The wrapper is cheap: Android keeps one SharedPreferences object per file, so every
     * instance reads and writes the same values.
     */
    public static SharedPref getInstance(Context context) {
        return new SharedPref(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private SharedPref(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
