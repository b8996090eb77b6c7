package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

/**
 * A channel's hooks into the app's Application (NtSdkApplication forwards to each)
 */
public abstract class SdkApplication {
    protected Context myCtx;

    public SdkApplication(Context context) {
        myCtx = context;
    }

    public abstract String getChannel();

    public void handleOnApplicationAttachBaseContext(Context baseContext, Application app) {
    }

    public void handleOnApplicationOnCreate(Context baseContext, Application app) {
    }
}
