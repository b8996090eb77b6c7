/*
 * Resumes an MpayActivity launch once the skin plugin finishes loading, carrying the saved bundle
 * and launch intent captured in onCreate.
 */
package com.netease.mpay.oversea;

import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;

class PluginFinishCallback implements PluginCallback {

    final MpayActivity activity;
    final Bundle bundle;
    final Intent intent;

    PluginFinishCallback(MpayActivity activity, Bundle savedInstanceState, Intent launchIntent) {
        this.activity = activity;
        this.bundle = savedInstanceState;
        this.intent = launchIntent;
    }

    @Override
    public void onFinish() {
        try {
            // launch always runs on the UI thread, whatever thread calls onFinish; if posting
            // throws, the activity finishes instead.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.launch(bundle, intent);
                }
            });
        } catch (Throwable throwable) {
            activity.finish();
        }
    }
}
