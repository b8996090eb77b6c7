/*
 * Reports a finished login attempt to the game as a result code.
 */
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
    void loginDone(int code);
}
