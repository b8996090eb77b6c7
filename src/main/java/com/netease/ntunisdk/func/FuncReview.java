/*
 * Handles only requestReview, in two asynchronous steps: it requests a review flow, then launches
 * it on the context, which must be an Activity, and answers code 0 or 1 from the launch task's
 * success. A failed request, or a context that is not an Activity, answers code 1 without
 * launching.
 */
package com.netease.ntunisdk.func;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.json.JSONObject;

/**
 * In-app review: requestReview asks Google Play for the review flow and shows it
 */
public class FuncReview extends FuncBase {
    @Override
    public void extendFunc(final JSONObject json) {
        if (!"requestReview".equals(json.optString("methodId"))) {
            return;
        }
        final ReviewManager manager = ReviewManagerFactory.create(mContext);
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (!request.isSuccessful() || !(mContext instanceof Activity)) {
                answer(json, 1, "review flow not available");
                return;
            }
            manager.launchReviewFlow((Activity) mContext, request.getResult())
                    .addOnCompleteListener(flow -> answer(json, flow.isSuccessful() ? 0 : 1, flow.isSuccessful() ? "succ" : "fail"));
        });
    }
}
