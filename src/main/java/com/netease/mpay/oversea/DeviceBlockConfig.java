/*
 * Holds two integer settings read from JSON.
 */
package com.netease.mpay.oversea;

import org.json.JSONObject;

public class DeviceBlockConfig {

    public int needBlockDevice;
    public int mode;

    public DeviceBlockConfig(int needBlockDevice, int mode) {
        this.needBlockDevice = needBlockDevice;
        this.mode = mode;
    }

    /**
     * Missing keys or a null object give needBlockDevice 0 and mode 1; for example, {"mode":2}
     * yields 0 and 2.
     */
    public static DeviceBlockConfig fromJson(JSONObject jsonObject) {
        int needBlockDevice = 0;
        int mode = 1;
        if (null != jsonObject) {
            needBlockDevice = jsonObject.optInt("need_block_device", 0);
            mode = jsonObject.optInt("mode", 1);
        }
        return new DeviceBlockConfig(needBlockDevice, mode);
    }
}
