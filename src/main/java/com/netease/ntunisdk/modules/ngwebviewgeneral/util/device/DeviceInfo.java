/*
 * A plain holder of device facts that toJson turns into a JSON object string with snake_case keys.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

import org.json.JSONException;
import org.json.JSONObject;

/** What a customer-service page asks about the device. */
public class DeviceInfo {
    public String model;
    public String osVersion;
    public String packageName;
    public int screenWidth;
    public int screenHeight;
    /**
     * -1 marks battery values that weren't filled in; DeviceUtil.getDeviceInfo leaves them at -1.
     */
    public int batteryLevel = -1;
    public int batteryStatus = -1;

    public String toJson() {
        try {
            // JSONObject.put removes the key when the value is null, so a null model leaves
            // "model" out rather than writing null.
            return new JSONObject().put("model", model).put("os_version", osVersion).put("package_name", packageName)
                    .put("screen_width", screenWidth).put("screen_height", screenHeight)
                    .put("battery_level", batteryLevel).put("battery_status", batteryStatus).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
