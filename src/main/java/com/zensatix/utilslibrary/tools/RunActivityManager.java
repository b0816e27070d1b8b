package com.zensatix.utilslibrary.tools;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The running screens, in the order they were created (BaseActivity pushes each one). Screens
 * are held weakly, and finished or destroyed ones are dropped as the list is read.
 */
public class RunActivityManager {

    private static RunActivityManager instance;

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private RunActivityManager() {
    }

    public static synchronized RunActivityManager getInstance() {
        if (instance == null) {
            instance = new RunActivityManager();
        }
        return instance;
    }

    public synchronized void pushActivity(Context context) {
        if (context instanceof Activity) {
            activities.add(new WeakReference<>((Activity) context));
        }
    }

    /**
     * The last created screen that is still running, or null.
     */
    public synchronized Activity currentActivity() {
        List<Activity> running = runningActivities();
        return running.isEmpty() ? null : running.get(running.size() - 1);
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : runningActivities()) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Finishes every running screen that is not of the given class.
     */
    public synchronized void finishAllActivityExceptOne2(Class<?> cls) {
        for (Activity activity : runningActivities()) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
        runningActivities();
    }

    /**
     * Drops finished and collected screens and returns the rest, oldest first.
     */
    private List<Activity> runningActivities() {
        List<Activity> running = new ArrayList<>();
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            } else {
                running.add(activity);
            }
        }
        return running;
    }
}
