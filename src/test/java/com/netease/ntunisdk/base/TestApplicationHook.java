/*
 * Records each application lifecycle call a channel's Application hook gets, as attach or create
 * plus the application's simple class name, in one static list that SdkMgrTest reads.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A channel's Application hook, named in the tests' ntunisdk_data: records the calls it gets */
public class TestApplicationHook extends SdkApplication {
    /**
     * Never cleared here; readers must look at its newest entries.
     */
    public static final List<String> calls = new ArrayList<>();

    public TestApplicationHook(Context context) {
        super(context);
    }

    @Override public String getChannel() { return "test_hook"; }

    @Override public void handleOnApplicationAttachBaseContext(Context base, Application app) { calls.add("attach " + app.getClass().getSimpleName()); }

    @Override public void handleOnApplicationOnCreate(Context context, Application app) { calls.add("create " + app.getClass().getSimpleName()); }
}
