/*
 * Acts as a process-wide singleton that answers JSON requests addressed to a module by name and
 * fans module events out to registered callbacks. init or reInit must run before any deviceInfo
 * request, since every answer and the network receiver need the stored application context; before
 * that, extendFunc returns an empty string. Callbacks are kept in registration order under an
 * increasing id, and the first deviceInfo registration also starts listening for connectivity
 * broadcasts, whose events reach every deviceInfo callback. Registration state is guarded by the
 * instance lock, and callbacks run outside the lock on a snapshot.
 */
package com.netease.ntunisdk.modules.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The modules' bus: a caller (the source) asks a module by name with a JSON request (methodId) and gets its answer;
 * callbacks added for a module get its events. The module deviceInfo answers getUDID, getNetworkType / ntGetNetworktype
 * ("wifi", "mobile" or "unknown") and getNetworkInfoJson, and reports each change of the network as a
 * getNetworkInfoJson event.
 */
public class ModulesManager {
    private static final String TAG = "ModulesManager";
    private static final ModulesManager sInstance = new ModulesManager();

    private static class Registration {
        final String source;
        final String module;
        final ModulesCallback callback;

        Registration(String source, String module, ModulesCallback callback) {
            this.source = source;
            this.module = module;
            this.callback = callback;
        }
    }

    /**
     * Holds an application context, so the singleton keeps no Activity; it is null until init or
     * reInit.
     */
    private Context mContext = null;
    /**
     * LinkedHashMap keeps registration order, which is the order in which callbacks are invoked.
     */
    private final Map<Integer, Registration> mCallbacks = new LinkedHashMap<>();
    /**
     * Ids start at 1 and only grow, so the first call gets 1 and the second 2, and a removed id is
     * not handed out again unless the int wraps.
     */
    private int mNextId = 1;
    /**
     * Created at most once, by the first deviceInfo registration made after init.
     */
    private BroadcastReceiver mNetworkReceiver = null;

    public static ModulesManager getInst() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // Only the first init stores a context and later calls are ignored, while reInit always
        // replaces it.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    public synchronized void reInit(Context context) {
        mContext = context.getApplicationContext();
    }

    public void onCreate(Bundle savedInstanceState) {
        LogModule.d(TAG, "onCreate");
    }

    // the host's lifecycle, passed on to the modules; none of the modules here keeps state across it
    public void onStart() {
        LogModule.d(TAG, "onStart");
    }

    public void onResume() {
        LogModule.d(TAG, "onResume");
    }

    public void onPause() {
        LogModule.d(TAG, "onPause");
    }

    public void onStop() {
        LogModule.d(TAG, "onStop");
    }

    public void onRestart() {
        LogModule.d(TAG, "onRestart");
    }

    public void onDestroy() {
        LogModule.d(TAG, "onDestroy");
    }

    public void onBackPressed() {
        LogModule.d(TAG, "onBackPressed");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogModule.d(TAG, "onActivityResult " + requestCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogModule.d(TAG, "onConfigurationChanged");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        LogModule.d(TAG, "onWindowFocusChanged " + hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogModule.d(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public String extendFunc(String source, String module, String json) {
        try {
            // Malformed JSON throws and ends with an empty answer, as does any module other than
            // deviceInfo or any call made before init.
            JSONObject request = new JSONObject(json);
            if ("deviceInfo".equals(module) && mContext != null) {
                return deviceInfo(request.optString("methodId"));
            }
        } catch (Exception e) {
            LogModule.d(TAG, "extendFunc " + module + ": " + e);
        }
        return "";
    }

    public int addModuleCallback(String source, String module, ModulesCallback callback) {
        return addModuleCallback(source, true, module, callback);
    }

    /** listen: the callback gets every event of the module, until removed */
    public synchronized int addModuleCallback(String source, boolean listen, String module, ModulesCallback callback) {
        int id = mNextId++;
        mCallbacks.put(id, new Registration(source, module, callback));
        // A registration made before init does not start the receiver; a later deviceInfo
        // registration made after init will.
        if ("deviceInfo".equals(module) && mNetworkReceiver == null && mContext != null) {
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Each connectivity broadcast is turned into a getNetworkInfoJson answer
                        // and posted to every deviceInfo callback, whatever its source.
                        post("deviceInfo", deviceInfo("getNetworkInfoJson"));
                    } catch (Exception e) {
                        LogModule.d(TAG, "network change: " + e);
                    }
                }
            };
            mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return id;
    }

    public synchronized void removeModuleCallback(int id) {
        mCallbacks.remove(id);
    }

    /** a module answers the caller that registered for it: its callbacks with that source get the JSON */
    public void callback(String source, String module, String json) {
        Registration[] registrations;
        synchronized (this) {
            // The callbacks are copied under the lock and invoked after it, so a callback may add
            // or remove registrations without a ConcurrentModificationException and without
            // holding the lock.
            registrations = mCallbacks.values().toArray(new Registration[0]);
        }
        for (Registration r : registrations) {
            // Unlike post, both module and source must match, so only the asking caller hears the
            // answer.
            if (r.module.equals(module) && r.source.equals(source)) {
                r.callback.extendFuncCallback(source, module, json);
            }
        }
    }

    private void post(String module, String data) {
        Registration[] registrations;
        synchronized (this) {
            registrations = mCallbacks.values().toArray(new Registration[0]);
        }
        for (Registration r : registrations) {
            if (r.module.equals(module)) {
                r.callback.extendFuncCallback(r.source, module, data);
            }
        }
    }

    private String deviceInfo(String methodId) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        switch (methodId) {
            case "getUDID":
                // Returns ANDROID_ID, or an empty string when the system has none.
                String udid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                return udid == null ? "" : udid;
            case "getNetworkType":
            case "ntGetNetworktype":
                // A network that is present but not connected also counts as unknown, and any type
                // other than wifi or mobile, such as ethernet, maps to unknown too.
                if (info == null || !info.isConnected()) {
                    return "unknown";
                }
                return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                        : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "unknown";
            case "getNetworkInfoJson":
                // Without an active network the answer is an empty JSON object; with one,
                // isConnected may still be false.
                if (info == null) {
                    return "{}";
                }
                return new JSONObject().put("methodId", "getNetworkInfoJson").put("getType", info.getType())
                        .put("getTypeName", info.getTypeName()).put("isConnected", info.isConnected()).toString();
            default:
                return "";
        }
    }
}
