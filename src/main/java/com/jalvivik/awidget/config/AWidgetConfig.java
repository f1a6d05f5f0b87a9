package com.jalvivik.awidget.config;

public class AWidgetConfig {
    
    /**
     * Public and non-final, so any caller may reassign these; both start at -1.
     */
    public static int IL_LOADING_RES = -1;

    public static int IL_ERROR_RES = -1;
    
}
