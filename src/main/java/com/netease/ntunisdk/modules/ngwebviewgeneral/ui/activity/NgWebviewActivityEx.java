/*
 * Runs the web view activity where the game cannot call it directly. Commands arrive as broadcasts
 * with action IPCWebViewManager.ACTION_MESSAGE that carry a JSON string. The methodId in that JSON
 * picks which inherited forwarding method runs. The receiver is registered in onCreate and
 * unregistered in onDestroy, so commands are only handled while the activity exists.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.netease.ntunisdk.modules.ngwebviewgeneral.aidl.IPCWebViewManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.json.JSONObject;

/** NgWebviewActivity in a process of its own (see the manifest): the game's calls reach it through IPCWebViewManager. */
public class NgWebviewActivityEx extends NgWebviewActivity {
    private static final String TAG = "UniSDK NgWebviewActivityEx";

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing or malformed extra throws here and is only logged; an unknown methodId
                // falls through every branch and is ignored.
                JSONObject json = new JSONObject(intent.getStringExtra(IPCWebViewManager.EXTRA_MESSAGE));
                String methodId = json.optString("methodId");
                if ("NGWebViewClose".equals(methodId)) {
                    closeWebview("ntExtendFunc");
                } else if ("NGWebViewExecuteJSText".equals(methodId)) {
                    onExecuteJsText(json.optString("JSText"));
                } else if ("NGWebViewCallbackToWeb".equals(methodId)) {
                    // The whole message, not a single field, is passed on as the callback payload.
                    onJsCallback(json.optString("callback_id"), json.toString());
                } else if ("NGWebViewLoadNewUrl".equals(methodId)) {
                    onLoadNewUrl(json.optString("url"));
                } else if ("NGWebViewUpdateSizeAndLocation".equals(methodId)) {
                    updateSizeAndLocation(json.optString("location"), json.optString("size"));
                }
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "message: " + e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(IPCWebViewManager.ACTION_MESSAGE);
        // From Android 13 a receiver registered at runtime must state whether other apps may send
        // to it; on older versions only senders that hold the permission named after the package
        // are accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no broadcast is delivered into a destroyed
        // activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
