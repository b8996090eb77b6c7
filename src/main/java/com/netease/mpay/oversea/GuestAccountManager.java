/*
 * Reports whether a local guest account exists, as a JSON string with hasLocalGuest and uid, and
 * starts the guest login flow. The first query loads LocalAccount on a background thread and
 * caches it in the shared singleton. It then posts the answer to the main looper. Later queries
 * reuse the cached account and answer right away on the caller's thread.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.ui.TransmissionData;

import org.json.JSONObject;

public class GuestAccountManager {

    private static GuestAccountManager instance;//单例

    /**
     * Builds the instance lazily. It checks again under the class lock, so two threads making the
     * first call at once create only one object.
     */
    public static GuestAccountManager getInstance(){
        if (instance == null) {
            synchronized (GuestAccountManager.class) {
                if (instance == null) {
                    instance = new GuestAccountManager();
                }
            }
        }
        return instance;
    }

    private GuestAccountManager(){

    }

    /**
     * Stays null until the first query loads it. Later queries take the cached path, and the shown
     * code never clears it.
     */
    LocalAccount guestAccount;


    public void queryGuestState(final Context context, final CallResultListener<String> callback) {
        if (guestAccount == null) {
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    guestAccount = LocalAccount.getInstance(context);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject object = new JSONObject();
                            // Any failure while filling the JSON is swallowed. The callback still
                            // fires, with whichever keys were added, possibly just "{}".
                            try {
                                object.put("hasLocalGuest" , !guestAccount.isEmpty);
                                object.put("uid", guestAccount.uid);
                            } catch (Exception e) {  }
                            callback.onResult(new CallResult<String>(
                                    object.toString()));
                        }
                    });
                }
            });
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("hasLocalGuest" , !guestAccount.isEmpty);
                object.put("uid", guestAccount.uid);
            } catch (Exception e) {  }
            callback.onResult(new CallResult<String>(
                    object.toString()));
        }

    }

    /**
     * Hands the login data straight to the launcher's flow 37.
     */
    public void login(Activity activity , TransmissionData.LoginData info){
        MpayLauncher.openFlowType37(activity, info);
    }

}
