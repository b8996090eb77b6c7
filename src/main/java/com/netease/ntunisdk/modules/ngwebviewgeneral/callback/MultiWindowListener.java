/*
 * Declares one no-argument callback with no result for implementers to supply.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

public interface MultiWindowListener {
    void handleMultiWindow();
}
