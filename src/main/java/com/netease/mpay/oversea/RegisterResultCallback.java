/*
 * Receives the outcome of the registration page opened for an account with error code 300, and
 * finishes the web login with it.
 */
package com.netease.mpay.oversea;

class RegisterResultCallback extends LoginCallbackAdapter {
    final WebLoginCallback webCallback;
    final AccountInfo3 accountInfo;
    RegisterResultCallback(WebLoginCallback webCallback, AccountInfo3 accountInfo){
        this.webCallback = webCallback;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onResult(String message, String udidToken, MinorStatusInfo minorStatusInfo) {
        SdkContext.getPolicy().getStats().isoCode = udidToken;
        SdkContext.getPolicy().getStats().birthday = message;
        // A null account is reported as error 10001. Otherwise the minor status and iso code are
        // written into errorCode and message, which saveLoginInfo later stores as minor status and
        // iso code.
        AccountInfo3 info = accountInfo;
        if (info == null) {
            webCallback.onError(10001, new AlertInfo(10001, ""));
        } else {
            info.errorCode = minorStatusInfo.minorStatus;
            info.message = minorStatusInfo.isoCode;
            webCallback.fragment.handleLoginResult(info);
        }
    }

    @Override
    public void onFailure(int errCode, String errMsg, int funcCode) {
        webCallback.onError(errCode, new AlertInfo(errCode, errMsg));
    }
}
