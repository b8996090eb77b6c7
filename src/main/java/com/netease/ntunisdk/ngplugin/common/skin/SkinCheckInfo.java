/*
 * Carries one skin's compatibility data, fixed at construction: a minimum version, a
 * supported-version string and a signature array.
 */
package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * 皮肤信息
 * */
public class SkinCheckInfo {

    /**
     *  最低适配皮肤版本号
     */
    private final long minVersion;
    /**
     * 支持的皮肤版本
     */
    private final String skinSupportVersion;
    /**
     * 签名值
     */
    private final String[] signatures;

    public SkinCheckInfo(long minVersion, String skinSupportVersion, String[] signatures) {
        this.signatures = signatures;
        this.minVersion = minVersion;
        this.skinSupportVersion = skinSupportVersion;
    }

    public long getMinVersion() {
        return minVersion;
    }
    /**
     * Returns the array passed to the constructor, so element changes made by a caller are seen by
     * this object.
     */
    public String[] getSignatures() {
        return signatures;
    }
    public String getSkinSupportVersion() {
        return skinSupportVersion;
    }

    /** without a minimum version the skin must be exactly the supported version */
    public boolean isStrictCheckMode() {
        // Zero or any negative value, such as -1, selects strict mode; 1 or more does not.
        return minVersion <= 0;
    }
}
