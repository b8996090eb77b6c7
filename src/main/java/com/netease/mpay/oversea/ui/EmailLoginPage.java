/*
 * Drives email-based login as a LoginPresenter fixed to LoginType.NT_EMAIL. The actual email flow
 * is handed to an EmailLoginApi, built from the navigator, the current page's key and the login
 * data. Login parameters arrive as LoginParams2 events through accept, which passes the account
 * and ticket to startLoginTask. In API_BIND mode with a saved non-guest account, startLoginTask
 * runs its own LoginTask against the saved uid and token and relays each outcome to the shared
 * state; otherwise it falls back to the parent. Back-key and touch handling go to the navigator's
 * current fragment.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.view.MotionEvent;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.JsonModel;
import com.netease.mpay.oversea.LoginParams2;
import com.netease.mpay.oversea.LoginRequestParams;
import com.netease.mpay.oversea.LoginTask;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.PageEvent;
import com.netease.mpay.oversea.PageFragment;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.ResultCallback4;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.EventHub;
import com.netease.mpay.oversea.SecurityVerifyCallback;
import com.netease.mpay.oversea.thirdapi.EmailLoginApi;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;

public class EmailLoginPage extends LoginPresenter {

    /**
     * Key of the navigator's current page at construction time, or an empty string when there is
     * no current page; it is handed to EmailLoginApi.
     */
    private String accountName2;

    public EmailLoginPage(Activity activity, PageNavigator callback, TransmissionData.LoginData loginData, LoginResultHandler eventBus) {
        super(activity, callback, LoginType.NT_EMAIL, loginData, eventBus);
        accountName2 = callback.getCurrentPage() != null ? callback.getCurrentPage().key : "";
        // Registers this presenter as the navigator's UI controller, using the callback field that
        // the super constructor call has already set.
        this.callback.setUiController(this);
    }

    @Override
    protected LoginApiBase createApiManager() {
        // Also called by startLogin when apiManager is still null, so the page key captured in the
        // constructor is always the one the API receives.
        return new EmailLoginApi(callback, loginType, accountName2, loginData);
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back is consumed only when the current fragment is a PageFragment, and then its
        // canGoBack answer is returned; no navigator, no fragment or another fragment type gives
        // false.
        if (callback != null && callback.getFragment() != null) {
            if (callback.getFragment() instanceof PageFragment) {
                return ((PageFragment) callback.getFragment()).canGoBack();
            }
        }
        return false;
    }

    @Override
    protected SecurityVerifyCallback createEventHandler(Activity activity) {
        // Creates the event hub for the given activity and registers this presenter as its
        // receiver; the returned object serves as the security verification callback.
        return EventHub.createEventHub(activity).registerReceiver(this);
    }

    @Override
    public void onGuideLoginResult(String verifiedTicket, TransmissionData.LoginData loginData, AlertInfo errorInfo) {
        ((EmailLoginApi) apiManager).handleGuideResult(activity, verifiedTicket, loginData, errorInfo);
    }

    @Override
    public boolean accept(PageEvent event, JsonModel model) {

        // Only LoginParams2 models of type NT_EMAIL are handled. For example, a LoginParams2 with
        // NT_EMAIL, account "a@b" and ticket "t" leads to startLoginTask("a@b", "t") and returns
        // true; any other model or type returns false.
        if (model instanceof LoginParams2) {
            final LoginParams2 params = (LoginParams2) model;
            if (params.loginType != LoginType.NT_EMAIL) {
                return false;
            }
            // The account is passed as the token argument and the ticket as userId2, matching how
            // startLoginTask writes them back to loginTask.account and loginTask.ticket.
            startLoginTask(params.account, params.ticket);
            return true;
        }
        return false;
    }

    @Override
    protected void startLoginTask(String token, String userId2) {
        Logger3.logDebug("Event:dealApiLoginSuccess: state:" + state + ", state:" + state);
        // The bind path needs API_BIND mode and a saved account that is not a guest; every other
        // case, including a null savedAccount, goes to the parent implementation.
        if (loginData.mode == LoginScene.API_BIND && savedAccount != null && !savedAccount.isGuest()) {
            Logger3.logDebug("Event:API_BIND");
            // The request is built from userId2, the saved uid (passed twice) and token, flag
            // true, the current mode, and the API's extra parameters derived from token and
            // userId2.
            loginTask = LoginRequestParams.create(loginType, userId2, savedAccount.uid, savedAccount.token, savedAccount.uid, true, loginData.mode, apiManager.buildParams(activity, token, userId2));
            loginTask.account = token;
            loginTask.ticket = userId2;
            // Runs with the configured game id; each of the four callbacks forwards its arguments
            // unchanged to the shared state object.
            new LoginTask(activity, SdkContext.getInstance().getGameId(), loginTask, false, new ResultCallback4() {
                @Override
                public void onSuccess4(String verifiedToken, AccountInfo3 info, boolean isAccountSwitched) {
                    state.onSuccess4(verifiedToken, info, isAccountSwitched);
                }

                @Override
                public void onLogout(AlertInfo errorInfo) {
                    state.onLogout(errorInfo);
                }

                @Override
                public void onFailure(int errorCode, AlertInfo errorInfo) {
                    state.onFailure(errorCode, errorInfo);
                }

                @Override
                public void onException(AlertInfo errorInfo) {
                    state.onException(errorInfo);
                }
            }).start();
        } else {
            Logger3.logDebug("Event:parent dealApiLoginSuccess");
            super.startLoginTask(token, userId2);
        }
    }

    /**
     * Creates the API manager on first use, then starts the email flow with the given account name
     * and this page's login data.
     */
    public void startLogin(String accountName) {
        if (apiManager == null) {
            apiManager = createApiManager();
        }
        ((EmailLoginApi) apiManager).startEmailLogin(activity, accountName, loginData);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Unlike onBackKeyPressed, there is no instanceof check here, so the current fragment must
        // be a PageFragment whenever a fragment is present.
        if (callback != null && callback.getFragment() != null) {
            ((PageFragment) callback.getFragment()).dispatchTouchEvent(event);
        }
    }

}
