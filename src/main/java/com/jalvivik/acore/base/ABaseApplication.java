package com.jalvivik.acore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application of the maker's apps. It makes itself reachable through instance() as soon as
 * its base context is attached, keeps MyActivityManager's stack of live activities, and tells the
 * StateChangeListeners when the app goes to the background (no started activity left) and when it
 * comes back.
 */
public class ABaseApplication extends Application {
    private static ABaseApplication sInstance;

    /**
     * Number of activities between onStart and onStop.
     */
    private int startedCount = 0;
    private boolean isBackground = false;
    private final List<StateChangeListener> listeners = new ArrayList<>();

    public static ABaseApplication instance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here already, so that code running before onCreate (and subclasses' onCreate code
        // that runs before super.onCreate) can read it.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
        // A new application object means a new process: no activity of an earlier one is alive.
        MyActivityManager.getInstance().clear();
        registerActivityLifecycleCallbacks(new LifecycleTracker());
    }

    /**
     * Adding the same listener twice has no effect. Listeners are called on the main thread.
     */
    public void addListener(StateChangeListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private void notifyStateChange(boolean background) {
        List<StateChangeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (StateChangeListener listener : copy) {
            listener.onStateChange(background);
        }
    }

    public interface StateChangeListener {
        /**
         * @param isBackground true when the last visible activity was stopped, false when an
         *                     activity starts again after that
         */
        void onStateChange(boolean isBackground);
    }

    private class LifecycleTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MyActivityManager.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1 && isBackground) {
                isBackground = false;
                notifyStateChange(false);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount > 0) {
                startedCount--;
            }
            // A configuration change stops and restarts the activity at once: not a background.
            if (startedCount == 0 && !isBackground && !activity.isChangingConfigurations()) {
                isBackground = true;
                notifyStateChange(true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MyActivityManager.getInstance().removeActivity(activity);
        }
    }
}
