/*
 * Callback through which a channel's extend-function answer reaches the game as JSON.
 */
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
