package com.renretor.app.fcount.fcount

/**
 * An [Activity] should implement this interface in order to:
 *  - customize the analytic name of given [Activity].
 *  - disable the page view logging for the given [Activity] (if auto page view is enabled).
 *  - add extra data to the page view event for the given [Activity] (if auto page view is enabled).
 */
public interface FCountActivityName {

    /**
     * The name of the activity that should identify the page when logging the page view event.
     */
    public val fCountActivityName: String

    /**
     * Indicates if the page view for this activity, if automatic page view logging is enabled,
     *  should be logged.
     *
     * The default returns `true`.
     */
    public fun fCountPVEnabled(): Boolean {
        // Returning false only skips the automatic page view; sessions are still recorded.
        return true
    }

    /**
     * Provides extras for the page view event, if automatic page view logging
     *  is enabled.
     *
     * The default return null.
     */
    public fun fCountPVExtras(): Map<String, Any>? {
        // The returned map is passed to logPageView on every resume of this activity.
        return null
    }
}
