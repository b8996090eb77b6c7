/* Stand-in for Play Core's review factory. */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    private static final ReviewManager sManager = new ReviewManager();

    public static ReviewManager create(Context context) {
        return sManager;
    }
}
