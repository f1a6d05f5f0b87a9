package com.jalvivik.acore.base;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities, newest last. ABaseApplication pushes each activity when it is
 * created and removes it when it is destroyed.
 */
public class MyActivityManager {
    private static final MyActivityManager sInstance = new MyActivityManager();
    private final List<Activity> activityStack = new ArrayList<>();

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    private MyActivityManager() {
    }

    synchronized void addActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    synchronized void clear() {
        activityStack.clear();
    }

    /**
     * The most recently created activity that is still alive, or null when there is none.
     */
    public synchronized Activity currentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.get(activityStack.size() - 1);
    }

    public synchronized int activityStackLength() {
        return activityStack.size();
    }

    /**
     * Finishes every live activity, newest first (and the given context when it is an activity),
     * then ends the process.
     */
    public void appExit(Context context) {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<>(activityStack);
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
        Process.killProcess(Process.myPid());
    }
}
