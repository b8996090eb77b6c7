package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

/** The battery as the last ACTION_BATTERY_CHANGED told: level in percent and BatteryManager's status. */
public class BatteryInfo {
    public int batteryLevel;
    public int batteryStatus;

    @Override
    public String toString() {
        return "BatteryInfo{batteryLevel=" + batteryLevel + ", batteryStatus=" + batteryStatus + "}";
    }
}
