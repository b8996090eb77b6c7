/* Stand-in for the Facebook Messenger utilities: Messenger can't be had, nothing is sent. */
package com.facebook.messenger;

import android.app.Activity;

public class MessengerUtils {
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
    }
}
