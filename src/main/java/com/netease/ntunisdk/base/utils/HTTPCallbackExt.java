package com.netease.ntunisdk.base.utils;

/**
 * An HTTPCallback that is also told the HTTP status code, and gets the error body on a failed status
 */
public abstract class HTTPCallbackExt implements HTTPCallback {
    public int responseCode;
}
