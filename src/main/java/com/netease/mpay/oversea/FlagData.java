/*
 * Carries one enabled flag, which is false unless the constructor sets it.
 */
package com.netease.mpay.oversea;

public class FlagData extends JsonModel {
    public boolean enabled = false;

    public FlagData() {

    }

    public FlagData(boolean enabled) {
        this.enabled = enabled;
    }
}
