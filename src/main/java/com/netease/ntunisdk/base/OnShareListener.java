/*
 * Tells the game whether a share finished with success or not.
 */
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean success);
}
