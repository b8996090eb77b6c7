/*
 * The hooks are built once in attachBaseContext and kept in mHooks. onCreate, which Android calls
 * after attachBaseContext, therefore reaches the same instances in the same order.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: builds the channels' SdkApplication hooks named in ntunisdk_data and forwards
 * attachBaseContext and onCreate to each
 */
public class NtSdkApplication extends Application {
    private final List<SdkApplication> mHooks = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // All hooks are built before the first one is called, and they are called in the order
        // createClasses returned them.
        for (Object hook : SdkMgr.createClasses(base, SdkApplication.class)) {
            mHooks.add((SdkApplication) hook);
        }
        for (SdkApplication hook : mHooks) {
            UniSdkUtils.i("UniSDK NtSdkApplication", "attachBaseContext " + hook.getChannel());
            hook.handleOnApplicationAttachBaseContext(base, this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (SdkApplication hook : mHooks) {
            UniSdkUtils.i("UniSDK NtSdkApplication", "onCreate " + hook.getChannel());
            hook.handleOnApplicationOnCreate(this, this);
        }
    }
}
