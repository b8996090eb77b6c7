/*
 * Reports a finished logout to the game as a result code.
 */
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
