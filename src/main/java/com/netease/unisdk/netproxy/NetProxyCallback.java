package com.netease.unisdk.netproxy;

/**
 * The result of a request sent through the net proxy
 */
public interface NetProxyCallback {
    void onResult(int resultCode, String errorDetail, String response);
}
