/*
 * Gives empty default bodies for every login, dialog, logout and finish callback, so a subclass
 * overrides only the events it handles. It also carries an auto-login flag set through a chainable
 * setter.
 */
package com.netease.mpay.oversea;

abstract public class LoginCallbackAdapter2 implements MpayLoginCallback, Callback<String> {

    private boolean autoLogin = false;

    /**
     * Returns this so the flag can be set inline where the callback is created.
     */
    public LoginCallbackAdapter2 setAutoLogin(boolean auto) {
        autoLogin = auto;
        return this;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    //错误回调
    public void notifyFailure(int errorCode, String errorMsg, int eventCode) {
    }

    public void onCancel() {
    }

    @Override
    public void onDialogFinish(User user) {
    }

    @Override
    public void onFailure(int errorCode, String errorMsg, int eventCode) {
    }

    public void onLoginResult(AccountInfo3 accountInfo3) {
    }

    public void onLoginInfo(LoginUser loginInfo2) {
    }

    @Override
    public void onFinish(String clientInfo) {
    }

    @Override
    public void onLoginSuccess(User user) {
    }

    @Override
    public void onUserLogout() {
    }

    public void onLoginEvent(String loginEventType, User user){
    }
}
