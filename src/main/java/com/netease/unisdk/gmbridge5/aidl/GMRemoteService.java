package com.netease.unisdk.gmbridge5.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.log.NgLog;

import org.json.JSONObject;

/**
 * Runs beside the GM page when it has a process of its own: the game (IPCBridgeManager) binds it, registers where
 * the page's messages go (callback), and sends the page its answers, which are handed to the page as Sdkgmbridge
 * hands them when both share a process.
 */
public class GMRemoteService extends Service {
    private static final String TAG = "gm_bridge GMRemoteService";
    static final int MSG_REGISTER = 1;
    static final int MSG_SEND = 2;
    static final String KEY_JSON = "json";

    public interface Callback {
        void call(String json) throws RemoteException;
    }

    public static Callback callback;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REGISTER) {
                final Messenger game = msg.replyTo;
                callback = new GMRemoteService.Callback() {
                    @Override
                    public void call(String json) throws RemoteException {
                        Message message = Message.obtain(null, MSG_SEND);
                        message.getData().putString(KEY_JSON, json);
                        game.send(message);
                    }
                };
            } else if (msg.what == MSG_SEND) {
                deliver(msg.getData().getString(KEY_JSON));
            }
        }
    });

    static void deliver(String message) {
        GMWebviewActivity activity = GMWebviewActivity.getInstance();
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        if ("destroy".equals(message)) {
            activity.finish();
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            String methodId = json.optString("methodId");
            if ("gmbridge_call_js".equals(methodId)) {
                activity.jsCallback(json.optString("params"), "gmsdk.gmbridge_call_js");
            } else if ("getUserTicketRes4gm".equals(methodId)) {
                activity.jsCallback(json.optString("result"), GMWebviewActivity.getUserTicketCallbackFunc);
            } else if ("gmbridgeRes".equals(methodId)) {
                activity.jsCallback(json.optString("result"), activity.getJScallback(json.optString("method")));
            } else {
                activity.onJsCallback(json.optString("callback_id"), message);
            }
        } catch (Exception e) {
            NgLog.e(TAG, "deliver: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
