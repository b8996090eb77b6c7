/*
 * Passes web page login events back to the owning WebLoginFragment. Closing or failing returns to
 * the page group, and a logged-in account is either finished directly or first sent through the
 * registration page.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebPageView;

class WebLoginCallback implements WebPageView.LoginCallback {
    final WebLoginFragment fragment;
    WebLoginCallback(WebLoginFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClose() {
        // With no page group to return to, the pending task is completed with an empty FlagData.
        if (fragment.pageData != null && !TextUtils.isEmpty(fragment.pageData.group)) {
            fragment.controller.openPageByName(fragment.pageData.group);
        }else{
            fragment.pendingTask.send(new FlagData());
        }
    }

    @Override
    public void onError(int code, AlertInfo errorInfo) {
        fragment.showToast(errorInfo.message);
        fragment.controller.openPageByName(fragment.pageData.group);
    }

    @Override
    public void onUserLogin(String userId, AccountInfo3 accountInfo3) {
        if (accountInfo3 == null) {
            onError(10001, new AlertInfo(10001, ""));
        } else {
            SdkContext.getPolicy().setListener(accountInfo3);
            // Error code 300 routes through the registration page. Its RegisterResultCallback
            // wraps this callback and calls handleLoginResult on this fragment once it has filled
            // in the minor status.
            if (accountInfo3.errorCode == 300) {
                MpayLauncher.openFlowType33(fragment.activity, PageFactory.getPageName(300), new TransmissionData.LoginData(
                        LoginScene.LOGIN_REGISTER_LVU, new RegisterResultCallback(this, accountInfo3)).setAllowAccountSwitch(true));
            } else {
                fragment.handleLoginResult(accountInfo3);
            }
        }
    }

    @Override
    public void onPNLogin(String userId) {
    }

    @Override
    public void onSetSpwd(String userId) {
    }

    @Override
    public void onVerify(String userId) {
    }

    @Override
    public void postMsgToNative(String msg) {
    }
}
