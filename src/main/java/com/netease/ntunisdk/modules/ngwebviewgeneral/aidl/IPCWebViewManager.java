package com.netease.ntunisdk.modules.ngwebviewgeneral.aidl;

import android.content.Context;
import android.content.Intent;

/** Carries the game's JSON calls to NgWebviewActivityEx in its own process, as broadcasts kept inside the app. */
public class IPCWebViewManager {
    public static final String ACTION_MESSAGE = "com.netease.ntunisdk.ngwebview.IPC_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    private Context mContext;

    public void bindService(Context context) {
        mContext = context.getApplicationContext();
    }

    public void send(String json) {
        if (mContext != null) {
            mContext.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(mContext.getPackageName()).putExtra(EXTRA_MESSAGE, json));
        }
    }
}
