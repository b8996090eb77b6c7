/*
 * Channel hooks for "vk_russian": onCreate initializes VKSdk with the given context, and the
 * attach hook logs and then defers to the SdkApplication behaviour.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;
import com.vk.sdk.VKSdk;

public class ApplicationVk extends SdkApplication {

    private static final String TAG = "ApplicationVk";

    public ApplicationVk(Context context) {
        super(context);
    }

    public String getChannel() {
        return "vk_russian";
    }

    public void handleOnApplicationOnCreate(Context baseContext, Application app) {
        Log.d(TAG, "#handleOnApplicationOnCreate#");
        VKSdk.initialize(baseContext);
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context baseContext, Application app) {
        Log.d(TAG, "#handleOnApplicationAttachBaseContext#");
        // The base class's attach handling still runs, after the log line.
        super.handleOnApplicationAttachBaseContext(baseContext, app);
    }
}
