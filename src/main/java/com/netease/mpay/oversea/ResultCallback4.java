/*
 * Login task callback with one success method that carries account data and a pending-bind flag,
 * plus three error outcomes.
 */
package com.netease.mpay.oversea;

public interface ResultCallback4 {

    void onSuccess4(String oldGuest, AccountInfo3 usr, boolean hasPendingBind);

    void onLogout(AlertInfo errorInfo);

    void onFailure(int errorCode, AlertInfo errorInfo);

    void onException(AlertInfo errorInfo);
}
