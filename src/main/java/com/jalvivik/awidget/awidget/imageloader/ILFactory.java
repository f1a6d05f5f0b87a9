package com.jalvivik.awidget.awidget.imageloader;

/**
 * Gives the app's image loader, created on first use and shared afterwards.
 */
public class ILFactory {
    private static ILoader loader;

    public static synchronized ILoader getLoader() {
        if (loader == null) {
            loader = new XImageLoader();
        }
        return loader;
    }
}
