/*
 * Tracks which activity is in front through activity lifecycle callbacks and keeps it in one
 * static field. onActivityResumed sets the field. onActivityStopped and onActivityDestroyed clear
 * it only when the activity is the one stored. The static getters read that field, so their
 * answers are right only once an instance has been registered as a callback.
 */
package cn.melvotor.tianxiamendian.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Knows the activity in front from the lifecycle callbacks that MyApplication registers, the same
 * on a device and under a test host.
 */
public class Utils implements Application.ActivityLifecycleCallbacks {

    /**
     * Static and shared across all instances and threads. It is null when no activity is resumed.
     */
    private static Activity currentActivity;

    /** The class name of the activity in front, or "" when none is. */
    public static String getRunningActivityName(Context context) {
        // The context argument is not read; the answer comes only from the tracked activity.
        return currentActivity == null ? "" : currentActivity.getClass().getName();
    }

    /** Whether an activity of the given package is in front. */
    public static boolean isRunningApp(Context context, String packageName) {
        // Returns false when nothing is in front. packageName must not be null once an activity is
        // in front, or equals cannot be called on it.
        return currentActivity != null && packageName.equals(currentActivity.getPackageName());
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The check on identity matters because a new activity is resumed before the old one is
        // stopped. Clearing the field every time would wipe out the activity now in front.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Covers an activity that is destroyed while it is still stored, so no destroyed activity
        // stays referenced.
        onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
