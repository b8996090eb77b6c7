/*
 * The call order matters. preinitialize creates the SdkMgr instance. initialize then runs
 * sdkOnCreate on every channel, starts ntInit and starts the push client. The lifecycle methods
 * that follow forward to each channel. forEachChannel treats SdkMgr.getInst() as the main SdkBase
 * and iterates its allChannels, doing nothing while no instance exists.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.GaidUtils;

/**
 * The bridge from the game's activity to UniSDK: builds SdkMgr and its channels, runs their init, and hands the
 * activity's lifecycle to every channel; it starts the push client too
 */
public class Channel {
    private static final String TAG = "Messiah Channel";

    private Activity m_activity;

    public Channel(Activity activity) {
        m_activity = activity;
    }

    private interface ChannelCall {
        void run(SdkBase sdk);
    }

    /**
     * Casts the SdkMgr instance to SdkBase, and the calls run in allChannels order.
     */
    private void forEachChannel(ChannelCall call) {
        SdkBase main = (SdkBase) SdkMgr.getInst();
        if (main == null) {
            return;
        }
        for (SdkBase sdk : main.allChannels()) {
            call.run(sdk);
        }
    }

    public void preinitialize() {
        SdkMgr.init(m_activity);
    }

    public void initialize() {
        // Without preinitialize there is no instance, and then Push is not started either.
        if (SdkMgr.getInst() == null) {
            Log.e(TAG, "no UniSDK channel");
            return;
        }
        forEachChannel(sdk -> sdk.sdkOnCreate(null));
        // Completion comes through the callback, which only logs the result code.
        SdkMgr.getInst().ntInit(code -> Log.i(TAG, "UniSDK finishInit " + code));
        new Push(m_activity).initialize();
    }

    public String getAdvertisingId() {
        // Reads only the cached value, and returns the empty string when none is cached.
        String gaid = GaidUtils.getCachedGaid(null);
        return gaid == null ? "" : gaid;
    }

    public void onStart() {
    }

    public void onRestart() {
        forEachChannel(SdkBase::sdkOnRestart);
    }

    public void onResume() {
        forEachChannel(SdkBase::sdkOnResume);
    }

    public void OnPause() {
        forEachChannel(SdkBase::sdkOnPause);
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Destroy reaches each channel as its exit call.
        forEachChannel(SdkBase::exit);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        forEachChannel(sdk -> sdk.sdkOnActivityResult(requestCode, resultCode, data));
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        forEachChannel(sdk -> sdk.handleOnWindowFocusChanged(hasFocus));
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onNewIntent(Intent intent) {
        forEachChannel(sdk -> sdk.sdkOnNewIntent(intent));
        // Push handling runs only once Push.instance is set; before that, intents reach only the
        // channels.
        if (Push.instance != null) {
            Push.instance.onNewIntent(intent);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Only the main SdkBase handles back, by opening its exit view, rather than each channel.
     */
    public void onBackPressed() {
        SdkBase main = (SdkBase) SdkMgr.getInst();
        if (main != null) {
            main.openExitView();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
