/*
 * Channel hooks for the "extend" channel, called through the SdkApplication base: attaching the
 * base context hands it to ExtendStartupRecord before logging, while onCreate only logs.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationExtend extends SdkApplication {

    private static final String LOG_TAG = "ApplicationExtend";

    public ApplicationExtend(Context context) {
        super(context);
    }

    /**
     * Fixed channel name that identifies this hook set.
     */
    public String getChannel() {
        return "extend";
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context baseContext, Application app) {
        ExtendStartupRecord.onAttachBaseContext(baseContext);
        Log.d(LOG_TAG, "handleOnApplicationAttachBaseContext...");
    }

    public void handleOnApplicationOnCreate(Context baseContext, Application app) {
        Log.d(LOG_TAG, "NtSdkApplication onCreate...");
    }
}
