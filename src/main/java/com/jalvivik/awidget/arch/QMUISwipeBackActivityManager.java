package com.jalvivik.awidget.arch;

import android.app.Application;

/**
 * The application-wide manager that QMUI's swipe-back needs. init may be called more than once
 * (the framework's application and the app's both call it): the first call creates the manager
 * and later calls are ignored.
 */
public class QMUISwipeBackActivityManager {
    private static QMUISwipeBackActivityManager sInstance;

    private final Application mApplication;

    private QMUISwipeBackActivityManager(Application application) {
        mApplication = application;
    }

    public static synchronized void init(Application application) {
        if (sInstance == null) {
            sInstance = new QMUISwipeBackActivityManager(application);
        }
    }
}
