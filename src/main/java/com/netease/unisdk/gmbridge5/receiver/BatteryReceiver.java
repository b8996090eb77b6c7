package com.netease.unisdk.gmbridge5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver.IBatteryChangeListener;

/** Turns ACTION_BATTERY_CHANGED into a BatteryInfo for its listener. */
public class BatteryReceiver extends BroadcastReceiver {
    private final IBatteryChangeListener mListener;

    public BatteryReceiver(IBatteryChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        BatteryInfo info = new BatteryInfo();
        info.batteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        info.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (mListener != null) {
            mListener.onBatteryChanged(info);
        }
    }
}
