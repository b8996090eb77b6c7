/*
 * Channel hooks for "netease_global": when the base context is attached, MultiDex is installed on
 * devices below API 21. At onCreate, MpayOverseaApplication is started with the context, and then
 * initLineGame runs with the Application.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.netease.mpay.oversea.MpayOverseaApplication;
import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationNeteaseGlobal extends SdkApplication {

    private static final String TAG = "UniSDK netease_global";

    public ApplicationNeteaseGlobal(Context context) {
        super(context);
    }

    public String getChannel() {
        return "netease_global";
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context base, Application app) {
        Log.d(TAG, "handleOnApplicationAttachBaseContext...");
        // API 21 and later load multiple dex files natively, so the install runs only on older
        // runtimes.
        if (Build.VERSION.SDK_INT < 21) {
            MultiDex.install(base);
        }
    }

    public void handleOnApplicationOnCreate(Context context, Application app) {
        Log.d(TAG, "handleOnApplicationOnCreate...");
        // Any Throwable from the two startup calls is printed and swallowed, so application start
        // continues. If onCreate throws, initLineGame is skipped.
        try{
            MpayOverseaApplication.onCreate(context);
            MpayOverseaApplication.initLineGame(app);
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
}
