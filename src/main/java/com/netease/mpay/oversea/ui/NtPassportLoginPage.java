/*
 * Drives login through the passport provider. createApiManager hands the shared callback, the
 * login type, an account name taken from the navigator's current page group, and the login data to
 * a PassportLoginProvider. Results come back through the EventHub receiver registered in
 * createEventHandler. accept routes passport login params into startLoginTask, or routes an error
 * event's account straight into the login state. In API_BIND mode with an unbound saved account,
 * startLoginTask builds its own request and forwards each outcome to the state; otherwise the
 * parent's login path runs.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.view.MotionEvent;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.EventHub;
import com.netease.mpay.oversea.JsonModel;
import com.netease.mpay.oversea.LoginEventError;
import com.netease.mpay.oversea.LoginParams2;
import com.netease.mpay.oversea.LoginRequestParams;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginTask;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.PageEvent;
import com.netease.mpay.oversea.PageFragment;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.ResultCallback4;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SecurityVerifyCallback;
import com.netease.mpay.oversea.SerializedBundle;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;
import com.netease.mpay.oversea.thirdapi.PassportLoginProvider;

public class NtPassportLoginPage extends LoginPresenter {

    private String accountName3;

    public NtPassportLoginPage(Activity activity, PageNavigator session, TransmissionData.LoginData loginData, LoginResultHandler eventBus) {
        super(activity, session, LoginType.NT_PASSPORT, loginData, eventBus);
        // Empty when the navigator has no current page.
        accountName3 = session.getCurrentPage() != null ? session.getCurrentPage().group : "";
        this.callback.setUiController(this);
    }

    @Override
    protected LoginApiBase createApiManager() {
        return new PassportLoginProvider(callback, loginType, accountName3, loginData);
    }

    @Override
    public boolean onBackKeyPressed() {
        // True only when the callback's fragment is a PageFragment that can go back; otherwise
        // false, which BaseLoginPage reports as not cancelable.
        return callback != null && callback.getFragment() != null && callback.getFragment() instanceof PageFragment && ((PageFragment) callback.getFragment()).canGoBack();
    }

    @Override
    protected SecurityVerifyCallback createEventHandler(Activity activity) {
        return EventHub.createEventHub(activity).registerReceiver(this);
    }

    @Override
    public boolean accept(PageEvent event, JsonModel o) {
        if (o instanceof LoginParams2) {
            LoginParams2 params = (LoginParams2) o;
            // Params for another login type are returned as not handled.
            if(params.loginType != LoginType.NT_PASSPORT) {
                return false;
            }
            // state may still be null when an event arrives, so it is created here before
            // startLoginTask or onSuccess4 uses it.
            if (state == null) {
                state = createLoginState();
            }
            // The account goes in as idToken and the ticket as email, matching startLoginTask's
            // parameter order.
            startLoginTask(params.account, params.ticket);
            return true;
        }
        if (o instanceof LoginEventError) {
            // An error event that carries an account is completed as a success: the session id
            // comes from the stored device bundle, and the account counts as a guest when its
            // platform is GUEST.
            SerializedBundle bundle = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getDeviceService().getDevice();
            AccountInfo3 accountInfo3 = ((LoginEventError) o).accountInfo;
            if (state == null) {
                state = createLoginState();
            }
            state.onSuccess4(bundle.sessionId, accountInfo3, LoginType.GUEST == accountInfo3.platform);
            return true;
        }
        return false;
    }

    /**
     * Same setup as the other constructor, but the login type is supplied by the caller instead of
     * being fixed to NT_PASSPORT.
     */
    public NtPassportLoginPage(Activity activity, PageNavigator session, LoginType loginType, TransmissionData.LoginData loginData, LoginResultHandler eventBus) {
        super(activity, session, loginType, loginData, eventBus);
        accountName3 = session.getCurrentPage() != null ? session.getCurrentPage().group : "";
        this.callback.setUiController(this);
    }

    @Override
    protected void startLoginTask(String idToken, String email) {

        Logger3.logDebug("Event:dealApiLoginSuccess: state:" + state + ", state:" + state);
        // The bind branch needs a saved account that is not yet bound; its uid serves as both SSO
        // name and login account, and its accountToken as the id.
        if(loginData.mode == LoginScene.API_BIND && savedAccount != null && !savedAccount.bound) {
            Logger3.logDebug("Event:API_BIND");

            final String ssoPna = savedAccount.uid;
            final String id = savedAccount.accountToken;

            final LoginRequestParams loginRequestParams = LoginRequestParams.create(loginType, email, ssoPna, id, ssoPna, true, loginData.mode, apiManager.buildParams(activity, idToken, email));
            this.loginTask = loginRequestParams;
            // idToken and email are also set on the params after create, on top of being passed
            // through buildParams.
            loginRequestParams.idToken = idToken;
            loginRequestParams.email = email;
            new LoginTask(activity, SdkContext.getInstance().getGameId(), loginTask, false, new ResultCallback4() {
                @Override
                public void onSuccess4(String sessionId, AccountInfo3 account, boolean guest) {
                    // Each outcome is forwarded unchanged to the login state, so state must
                    // already be set; accept guarantees this before calling startLoginTask.
                    state.onSuccess4(sessionId, account, guest);

                }

                @Override
                public void onLogout(AlertInfo error) {
                    state.onLogout(error);

                }

                @Override
                public void onFailure(int resultCode, AlertInfo error) {
                    state.onFailure(resultCode, error);

                }

                @Override
                public void onException(AlertInfo exception) {
                    state.onException(exception);

                }
            }).execute();
        } else {
            Logger3.logDebug("Event:parent dealApiLoginSuccess");
            // Every other mode, or API_BIND with no saved account or an already bound one, takes
            // the parent's login path.
            super.startLoginTask(idToken, email);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent ev) {
        // Touches are forwarded only when the callback has a fragment, and that fragment is cast
        // to PageFragment.
        if(this.callback != null&&this.callback.getFragment()!=null) {
           (((PageFragment)this.callback.getFragment())).dispatchTouchEvent(ev);
        }
    }

}
