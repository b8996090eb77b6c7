/*
 * Connects activity lifecycle events to page-view logging and session timing on the given FCount.
 * On resume it may log a page view; on start it cancels pending expiry and creates a session if
 * none exists; on stop it schedules expiry on the UI thread handler. The expiry and session
 * runnables come from the caller.
 */
package com.renretor.app.fcount.fcount

import android.app.Activity
import android.app.Application
import android.os.Bundle

class FCountActivityLifecycleCallbackClosure2x1 internal constructor(
    private val count: FCount,
    private val expireSessionRunnable: Runnable,
    private val generateSessionRunnable: Runnable
) : Application.ActivityLifecycleCallbacks {

    /**
     * Set only while recordSessions is on. When switching activities, the old activity's pause
     * comes before the new one's resume, and its stop comes after. So the flag is true at that
     * stop, and no expiry is scheduled.
     */
    private var resumed = false

    override fun onActivityResumed(activity: Activity) {
        val activityName = activity as? FCountActivityName
        // Activities that do not implement FCountActivityName are always logged. Those that do can
        // opt out or add extras.
        if (count.autoLogPageView && (activityName == null || activityName.fCountPVEnabled())) {
            count.logPageView(count.generatePageName(activity), activityName?.fCountPVExtras())
        }
        if (count.recordSessions) {
            resumed = true
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (count.recordSessions) {
            resumed = false
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (count.recordSessions) {
            // Returning to the foreground within the delay cancels the queued expiry, so the
            // current session continues.
            count.uiThreadHandler.removeCallbacks(expireSessionRunnable)
            if (count.sessionId.isEmpty()) {
                generateSessionRunnable.run()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (count.recordSessions && !resumed) {
            // Cancels any posted session generation before queueing expiry.
            count.uiThreadHandler.removeCallbacks(generateSessionRunnable)
            // expire the session once the app has stayed in the background for 30 s
            count.uiThreadHandler.postDelayed(expireSessionRunnable, 30000)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
