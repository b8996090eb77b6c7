package com.netease.ntunisdk.base.utils;

public interface HTTPCallback {
    /**
     * @return true to keep the request and resend it later
     */
    boolean processResult(String resp, String transParam);
}
