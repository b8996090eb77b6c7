package com.netease.unisdk.gmbridge5.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.log.NgLog;

import java.util.ArrayList;
import java.util.List;

/** The game's side of the GM page in its own process: binds GMRemoteService, sends it JSON, passes its JSON to the game. */
public class IPCBridgeManager {
    private static final String TAG = "gm_bridge IPCBridgeManager";
    private Messenger mService;
    private final List<String> mPending = new ArrayList<>();

    private final Messenger mReceiver = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
            if (msg.what == GMRemoteService.MSG_SEND && sdkBase != null) {
                sdkBase.extendFuncCall(msg.getData().getString(GMRemoteService.KEY_JSON));
            }
        }
    });

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = new Messenger(binder);
            Message register = Message.obtain(null, GMRemoteService.MSG_REGISTER);
            register.replyTo = mReceiver;
            post(register);
            for (String json : mPending) {
                send(json);
            }
            mPending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public void bindService(Context context) {
        context.bindService(new Intent(context, GMRemoteService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        context.unbindService(mConnection);
        mService = null;
    }

    public void send(String json) {
        if (mService == null) {
            mPending.add(json);
            return;
        }
        Message message = Message.obtain(null, GMRemoteService.MSG_SEND);
        message.getData().putString(GMRemoteService.KEY_JSON, json);
        post(message);
    }

    private void post(Message message) {
        try {
            mService.send(message);
        } catch (RemoteException e) {
            NgLog.e(TAG, "send: " + e.getMessage());
        }
    }
}
