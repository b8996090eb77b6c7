/*
 * Connects the activity counters of LifecycleTracker to LineGameInitializer. Coming to the front
 * restarts tracking and, when a user is tracked and the library is initialized, starts an auth
 * check that reports to LineGameAuthCallback. Going to the background stops tracking, and
 * destroying the last activity unregisters the callbacks.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Application;

import com.netease.mpay.oversea.thirdapi.LineGameLogin;

class LineGameLifecycle extends LineGameInitializer.LifecycleTracker {
    final LineGameInitializer initializer;
    final Application application;

    LineGameLifecycle(LineGameInitializer initializer, Application application) {
        // The inner tracker class needs an enclosing LineGameInitializer, which this qualified
        // super call supplies.
        initializer.super();
        this.initializer = initializer;
        this.application = application;
    }

    @Override
    synchronized void onEnterFront(Activity activity) {
        Logger3.logDebug("LINEGAME GrowthyImpl onEnterFront :" + initializer.userId);
        initializer.setStopped(false);
        if (initializer.isUserTracked() && initializer.initialized) {
            LineGameLogin lineExt = new LineGameLogin();
            lineExt.checkApiAuth(activity, null, new LineGameAuthCallback(this));
        }
    }

    @Override
    synchronized void onExit() {
        Logger3.logDebug("GrowthyImpl onExit");
        initializer.lifecycle.unregister(application);
    }

    @Override
    synchronized void onEnterBackground() {
        Logger3.logDebug("GrowthyImpl onEnterBackground");
        initializer.setStopped(true);
    }
}
