/* Stand-in for Play Core's review info (Google Play can't be had). */
package com.google.android.play.core.review;

public class ReviewInfo {
}
