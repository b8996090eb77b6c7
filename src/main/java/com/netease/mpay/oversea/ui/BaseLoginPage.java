/*
 * Runs one login flow inside an activity. The constructor sets the content layout, builds a full
 * navigator as the shared session and picks a LoginPresenter by login type. Lifecycle, focus,
 * back-key and error calls are then forwarded to that presenter. onCreate starts the flow by
 * navigating the session to a single-login request built from the stored login data, while
 * activity results go to the session's current fragment rather than to the presenter.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginRequestFactory;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.PageFragment;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.thirdapi.ThirdApiAuth;

public class BaseLoginPage extends BaseUiHandler {

    protected LoginPresenter page;
    protected final LoginType loginType;
    protected String channelName;
    protected TransmissionData.LoginData loginData;

    public BaseLoginPage(Activity activity, final LoginType loginType, TransmissionData.LoginData loginData) {
        super(activity);
        activity.setContentView(R.layout.netease_mpay_oversea__content);
        // The session must exist before createPage runs, because every presenter built there
        // receives it.
        session = (PageNavigator.createFullNavigator(activity));
        session.showContent(activity);
        this.loginType = loginType;
        // setLoginType is applied before createPage because createPage switches on
        // loginData.loginType. Since createPage is called from the constructor, an override still
        // sees this.loginData and channelName unset and must use its parameter instead.
        page = createPage(activity, loginData.setLoginType(loginType));
        this.channelName = ThirdApiAuth.getLoginTypeName(activity, loginType);
        this.loginData = loginData;
    }

    /**
     * Maps the login type to a presenter; any type without its own case falls back to a plain
     * LoginPresenter that is given the type explicitly.
     */
    public LoginPresenter createPage(Activity activity, TransmissionData.LoginData loginData) {
        switch (loginData.loginType) {
        case GOOGLE:
            return new GoogleLoginHandler(activity, session, loginData, eventBus);
        case TOKEN:
            return new TokenLoginPage(activity, session, loginData, eventBus);
        case GUEST:
            return new GuestLoginHandler(activity, session, loginData, eventBus);
        case NT_EMAIL:
            return new EmailLoginPage(activity, session, loginData, eventBus);
        case NT_PASSPORT:
            return new NtPassportLoginPage(activity, session, loginData, eventBus);
        case LINK_RESTORE_ACCOUNT_PGS:
            return new LinkRestorePage(activity, session, loginData, eventBus);
        default:
            return new LoginPresenter(activity, session, loginData.getLoginType(), loginData, eventBus);
        }
    }

    /**
     * Returns whatever the presenter's onBackKeyPressed reports; with no presenter the page is not
     * cancelable.
     */
    @Override
    public boolean isCancelable() {
        if(page != null) {
            return page.onBackKeyPressed();
        }
        return false;
    }

    @Override
    public void onResume() {
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    public void onPause() {
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
    }

    /**
     * Building an alert from a failed third-party result is left to the presenter; with no
     * presenter an empty AlertInfo is returned.
     */
    protected AlertInfo processEvent(LoginResult2 loginResult) {
        if (page != null) {
            return page.buildLoginError(loginResult);
        }
        return new AlertInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        session.navigate(LoginRequestFactory.createSingleLogin(loginData));
    }

    @Override
    public void onVisibilityChanged(boolean hasFocus) {
        if (this.page != null) {
            this.page.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.session != null) {
            // Only a PageFragment can take dispatchActivityResult, so a result is dropped when the
            // current fragment is of another kind or absent.
            if (this.session.getFragment() instanceof PageFragment) {
                ((PageFragment) this.session.getFragment()).dispatchActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
