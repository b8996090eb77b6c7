/* Stand-in for Twitter Kit's Twitter (not served): keeps the app's configuration. */
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.getInstance().authConfig = config.authConfig;
    }
}
