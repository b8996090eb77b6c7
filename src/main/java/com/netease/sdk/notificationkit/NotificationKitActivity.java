/*
 * An activity that finishes itself as soon as it is created, showing nothing.
 */
package com.netease.sdk.notificationkit;

import android.app.Activity;
import android.os.Bundle;

public class NotificationKitActivity extends Activity{
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
