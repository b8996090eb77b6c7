/*
 * Drives account-and-password login for whichever LoginType the provider is built with. login
 * closes the current SessionManager3 session and navigates the supplied PageNavigator to a request
 * built by LoginRequestFactory. That request reports back through the callback created in the
 * constructor. The callback records each outcome with AnalyticsTracker and forwards it to the
 * inherited loginListener, wrapping failures and cancels in LoginResult2. buildParams supplies the
 * account type, account, password and, in ticket-binding mode, the bind ticket.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.AnalyticsTracker;
import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.LoginRequestFactory;
import com.netease.mpay.oversea.LoginResult3;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SessionManager3;
import com.netease.mpay.oversea.ui.TransmissionData;

import java.util.ArrayList;
import java.util.Set;

public class PassportLoginProvider extends LoginApiBase {

    private PageNavigator loginRequest;
    private LoginType loginType2;
    private String accountName;
    private TransmissionData.LoginData loginData;

    public PassportLoginProvider(PageNavigator loginRequest, LoginType loginType2, String accountName, TransmissionData.LoginData loginData) {
        this.loginRequest = loginRequest;
        this.loginType2 = loginType2;
        this.accountName = accountName;
        this.loginData = loginData;
        // The callback is built once here, and it is the one handed to every request that login
        // builds.
        this.callback = createCallback();
    }

    @Override
    public ArrayList<NameValue> buildParams(String account, String credential) {
        Logger3.logDebug("Passport Login Success:" + account);
        ArrayList<NameValue> values = new ArrayList<NameValue>();
        values.add(new NamedValue("account_type", "" + loginType2.getCode()));

        // The ticket is read from the SdkContext policy stats on each call. It is added only in
        // BIND_WITH_TICKET mode and only when non-empty. The resulting order is account_type,
        // optional bind_ticket, account, password; account and password are added even when null.
        String ticket = SdkContext.getPolicy().getStats().getToken();
        if (LoginScene.BIND_WITH_TICKET == loginData.mode && !TextUtils.isEmpty(ticket)) {
            values.add(new NamedValue("bind_ticket", ticket));
        }
        values.add(new NamedValue("account", account));
        values.add(new NamedValue("password", credential));
        return values;
    }

    @Override
    public LoginCallback createCallback() {
        return new LoginCallback() {
            @Override
            public void onStart() {
                // Analytics are keyed by the inherited loginType's key together with loginType2
                // from getPlatform.
                AnalyticsTracker.getInstance().trackScene(loginType.key, getPlatform());
            }

            @Override
            public void onSuccess(String openId, String token, Set<String> initScopes) {
                Logger3.logDebug("Api Login Success:" + openId);
                AnalyticsTracker.getInstance().trackSuccess(loginType.key, getPlatform());
                if (null != loginListener) {
                    loginListener.onSuccess(openId, token, initScopes);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // Code -4 is tracked with trackFail and every other code with trackErrorResult.
                // Either way, the listener gets LOGIN_FAILED with the same code and message.
                if (code == -4) {
                    AnalyticsTracker.getInstance().trackFail(loginType.key, getPlatform(), code, message);
                } else {
                    AnalyticsTracker.getInstance().trackErrorResult(loginType.key, getPlatform(), code, message);
                }
                if (null != loginListener) {
                    loginListener.onFailure(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, code).setMessage(message));
                }
            }

            @Override
            public void onCancel() {
                // A cancel is tracked as an error result with a null code and the message cancel.
                // It surfaces as LOGIN_CANCEL, which carries no code.
                AnalyticsTracker.getInstance().trackErrorResult(loginType.key, getPlatform(), null, "cancel");
                if (null != loginListener) {
                    loginListener.onFailure(new LoginResult2(LoginResult2.FailureType.LOGIN_CANCEL));
                }
            }
        };
    }

    @Override
    public LoginType getPlatform() {
        return loginType2;
    }

    /**
     * Delegates to LoginRequestFactory; it is shared by both non-update branches of login.
     */
    public static LoginResult3 buildRequest(String accountName, TransmissionData.LoginData loginData, LoginCallback loginCallback) {
        return LoginRequestFactory.createPassportLogin(accountName, loginData, loginCallback);
    }

    @Override
    public void login(Activity activity, boolean silent) {
        // Any existing session is closed before a new request is shown, whichever branch follows.
        SessionManager3.getInstance().closeSession();
        if (LoginType.NT_PASSPORT_UPDATE == loginType2) {
            // The update flow uses the web login request with an empty first argument. It also
            // uses a fresh LoginData that copies the mode, login name and callback from the
            // current one, but sets NT_PASSPORT_UPDATE with sort order 1.
            LoginResult3 request = LoginRequestFactory.createPassportWebLogin("",
                new TransmissionData.LoginData(loginData.mode, loginData.loginName, loginData.getCallback())
                    .setLoginType(LoginType.NT_PASSPORT_UPDATE.withSortOrder(1)), callback);
            loginRequest.navigate(request);
        } else {
            // Both branches navigate the same request. The ticket-binding case first calls
            // setEnabled(false) on the mode. Because mode is then the shared BIND_WITH_TICKET
            // object, that change is seen by everything that refers to it.
            if (LoginScene.isValid(loginData.mode) && LoginScene.BIND_WITH_TICKET == loginData.mode) {
                loginData.mode.setEnabled(false);
                loginRequest.navigate(buildRequest(accountName, loginData, callback));
            } else {
                loginRequest.navigate(buildRequest(accountName, loginData, callback));
            }
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        // This provider has no silent path: it always fails with -2 and an empty message.
        callback.onFailed(-2, "");
    }

}
