/*
 * Registered as activity lifecycle callbacks, it acts only on resume. Each time an activity comes
 * to the front, ViewTracker walks its window's decor view and hooks the clickable views into the
 * ClickTracker registered under this key and secret. All other callbacks are empty.
 */
package com.netease.mcount.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hooks the clickable views of each activity that comes to the front into the click tracker
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final String appKey;
    private final String appSecret;

    public ActivityLifecycleTracker(String appKey, String appSecret, ClickTracker clickTracker) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, so views added since the last visit get hooked, while ViewTracker
        // skips views it has already hooked.
        ViewTracker.getInstance().hookViews(appKey, appSecret, activity.getWindow().getDecorView());
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
