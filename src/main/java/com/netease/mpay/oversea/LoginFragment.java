/*
 * Runs one login attempt inside a dialog page. When the view is created it picks a presenter from
 * the login data's type and starts it. If there is no presenter or it will not start, the dialog
 * finishes at once with a cancel result carrying a login-failed error. After that the fragment
 * only forwards lifecycle, input and activity-result calls to the presenter, each guarded against
 * a null presenter.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.thirdapi.ThirdApiAuth;
import com.netease.mpay.oversea.ui.EmailLoginPage;
import com.netease.mpay.oversea.ui.GoogleLoginHandler;
import com.netease.mpay.oversea.ui.GuestLoginHandler;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.LoginPresenter;
import com.netease.mpay.oversea.ui.NtPassportLoginPage;
import com.netease.mpay.oversea.ui.TokenLoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;

public class LoginFragment extends BasePage {
    protected LoginPresenter pageView;
    private LoginResultHandler.BaseEvent presenter;
    protected String sessionKey;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay_oversea__loading_layout, container, false);
        this.presenter = new LoginResultHandler.CancelEvent(LoginScene.LOGIN_BIND);
        // The session key is resolved from the login type through ThirdApiAuth before the
        // presenter exists, so it does not depend on how the presenter starts.
        this.sessionKey = ThirdApiAuth.getLoginTypeName(this.activity, this.loginData.getLoginType());
        this.pageView = this.createPage(this.activity, this.loginData);
        // The null check runs first, so startLogin is never called on a missing presenter; a false
        // return is treated the same as having no presenter.
        if (this.pageView == null || !this.pageView.startLogin()) {
            // The scene falls back to LOGIN when the login data carries no mode. The error is
            // LOGIN_FAILED with code 30; with a null presenter buildError gives an empty
            // AlertInfo.
            LoginResultHandler.CancelEvent event = new LoginResultHandler.CancelEvent(this.loginData.mode == null ? LoginScene.LOGIN : this.loginData.mode, this.buildError(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, Integer.valueOf(30))));
            this.dialog.finishWithResult(event, this.loginData.getCallback());
        }

        // The loading layout is returned even after the dialog has been finished with a failure.
        return root;
    }

    @Override
    public void onUserVisible(boolean isVisibleToUser) {
        if (this.pageView != null) {
            this.pageView.onWindowFocusChanged(isVisibleToUser);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Returns false when there is no presenter, so the back key is reported as not handled.
        return this.pageView != null && this.pageView.onBackKeyPressed();
    }

    @Override
    public void release() {
        if (this.pageView != null) {
            this.pageView.onDestroy();
        }

    }

    @Override
    public void onResume() {
        if (this.pageView != null) {
            this.pageView.onResume();
        }

    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        if (this.pageView != null) {
            this.pageView.onTouchEvent(event);
        }

    }

    /**
     * Each listed type gets its own handler class, and any other type falls back to the generic
     * LoginPresenter with the type passed in explicitly.
     */
    public LoginPresenter createPage(Activity activity, TransmissionData.LoginData loginData) {
        switch (loginData.loginType) {
            case GOOGLE:
                return new GoogleLoginHandler(activity, this.controller, loginData, this.dialog);
            case GUEST:
                return new GuestLoginHandler(activity, this.controller, loginData, this.dialog);
            case TOKEN:
                return new TokenLoginPage(activity, this.controller, loginData, this.dialog);
            case NT_EMAIL:
                return new EmailLoginPage(activity, this.controller, loginData, this.dialog);
            case NT_PASSPORT:
                return new NtPassportLoginPage(activity, this.controller, loginData, this.dialog);
            default:
                return new LoginPresenter(activity, this.controller, loginData.getLoginType(), loginData, this.dialog);
        }
    }

    protected AlertInfo buildError(LoginResult2 error) {
        // The presenter formats the alert for the failure, so the text matches the chosen login
        // type.
        return this.pageView != null ? this.pageView.buildLoginError(error) : new AlertInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.pageView != null) {
            this.pageView.onActivityResult(requestCode, resultCode, data);
        }

    }
}
