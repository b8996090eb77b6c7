package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.EmailPageFactory;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.ui.TransmissionData;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * NetEase e-mail login: its pages open inside the login screen's navigator; the page that logs in answers through
 * this provider's callback, and a bind guide's result (a verified ticket, or the error) ends it the same way. The
 * login request carries the address and password the login page took.
 */
public class EmailLoginApi extends LoginApiBase {
    private final PageNavigator navigator;
    private final LoginType loginType;
    private final String fromPage;
    private final TransmissionData.LoginData loginData;

    public EmailLoginApi(PageNavigator navigator, LoginType loginType, String fromPage, TransmissionData.LoginData loginData) {
        this.navigator = navigator;
        this.loginType = loginType;
        this.fromPage = fromPage;
        this.loginData = loginData;
    }

    @Override
    public LoginType getPlatform() {
        return loginType;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        startEmailLogin(activity, fromPage, loginData);
    }

    public void startEmailLogin(Activity activity, String fromPage, TransmissionData.LoginData data) {
        navigator.navigate(EmailPageFactory.buildLoginPage(activity, fromPage, "", loginType, data, callback));
    }

    public void handleGuideResult(Activity activity, String verifiedTicket, TransmissionData.LoginData data, AlertInfo error) {
        if (error != null) {
            callback.onFailed(error.code, error.message);
        } else {
            callback.onSuccess(data.loginName, verifiedTicket, new HashSet<String>());
        }
    }

    @Override
    public ArrayList<NameValue> buildParams(String email, String password) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("email", email));
        params.add(new NamedValue("password", password));
        return params;
    }
}
