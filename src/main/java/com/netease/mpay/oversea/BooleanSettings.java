/*
 * Wraps one on/off flag, set at construction, as a BaseModel.
 */
package com.netease.mpay.oversea;

public class BooleanSettings extends BaseModel {
    public boolean enabled;

    public BooleanSettings(boolean enabled) {
        this.enabled = enabled;
    }
}
