/*
 * Stand-in for Play Core's in-app review (Google Play can't be had): the flow is granted and, as when the user's quota
 * is used up, launching it shows nothing and completes.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    /** How many review flows were launched */
    public int launched = 0;

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        launched++;
        return Task.forResult(null);
    }
}
