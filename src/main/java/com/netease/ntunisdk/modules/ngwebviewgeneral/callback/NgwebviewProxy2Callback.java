/*
 * Declares one no-argument close callback; the caller gets no result back.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

public interface NgwebviewProxy2Callback {
    void close();
}
