/*
 * Receives, as one boolean, whether a requested permission was granted.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

public interface RequestPermissionCallBack {
    void result(boolean granted);
}
