/*
 * Declares a one-method callback interface that hands a BatteryInfo object to its implementer.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver;

import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;

public interface IBatteryChangeListener {
    void onBatteryChanged(BatteryInfo batteryInfo);
}
