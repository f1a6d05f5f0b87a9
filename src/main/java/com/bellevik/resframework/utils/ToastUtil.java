/*
 * Shows short or long toasts from text or a string resource. Overloads without a Context use the
 * application's base context.
 */
package com.bellevik.resframework.utils;

import android.content.Context;
import android.widget.Toast;

import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.utils.StringUtil;

public class ToastUtil {
    /**
     * Uses the application's base context, so this can be called without an Activity at hand.
     */
    public static void show(String text){
        show(ABaseApplication.instance().getBaseContext(),text);
    }
    public static void show(int resId){
        show(ABaseApplication.instance().getBaseContext(),resId);
    }

    public static void showLong(String text){
        showLong(ABaseApplication.instance().getBaseContext(),text);
    }
    public static void showLong(int resId){
        showLong(ABaseApplication.instance().getBaseContext(),resId);
    }

    public static void show(Context context, String text){
        // Blank text is skipped, so no empty toast appears.
        if(!StringUtil.isBlank(text))
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId){
        // Resource-id overloads show the toast with no blank check.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text){
        if(!StringUtil.isBlank(text))
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int resId){
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

}
