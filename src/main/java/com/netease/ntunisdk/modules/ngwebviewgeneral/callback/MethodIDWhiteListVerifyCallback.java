/*
 * Reports the outcome of a verification through two no-argument callbacks, success or failure.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

public interface MethodIDWhiteListVerifyCallback {
    void onVerifySuccess();
    void onVerifyFailed();
}
