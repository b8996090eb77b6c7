/*
 * Drives the login screen inside a FragmentActivity through a full PageNavigator. onCreate reads
 * the LoginData and an initial login_type from the intent, closes any open session, shows the
 * content view and calls decideLoginFlow. The int field loginType records which entry path is
 * active, and onLoginFailure uses it to choose between forwarding a failure and falling back to
 * the home page. Pages report back through LoginListener, whose results end the screen via
 * eventBus.finishWithResult with LoginResultHandler events. buildLoginChannels is a separate
 * static helper that filters and trims the channel list pages display.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.UserSession;
import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginSessionState;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginCallbackAdapter2;
import com.netease.mpay.oversea.LoginRequestFactory;
import com.netease.mpay.oversea.LoginResult3;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MigrateCodeLoginRequest;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.PageFragment;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SerializedBundle;
import com.netease.mpay.oversea.SessionManager3;
import com.netease.mpay.oversea.User;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseUiHandler {
    /**
     * Read from the intent in onCreate; a null value or a null callback closes the screen
     * immediately.
     */
    protected TransmissionData.LoginData loginData;
    /**
     * Path code: 0 for the stored-session path, 1 for the home page or token login (also set after
     * a channel login succeeds), 2 for the more-channels page, 3 for quick login, and 4 while a
     * single channel login runs.
     */
    private int loginType;
    /**
     * Starts at 10003 and 102. They are overwritten by each channel failure and carried into the
     * later logout and bind-result events.
     */
    private int errorCode = 10003;
    private int errorSubCode = 102;

    /**
     * Pages call into this listener. Each method either navigates within the session or ends the
     * screen through the event bus.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onChannelSelected(LoginType loginType) {
            // QUICK_LOGIN and MORE are pseudo channels that open sub-pages. Any other type starts
            // a direct channel login under path code 4.
            if (loginType == LoginType.QUICK_LOGIN) {
                startQuickLogin();
            } else if (loginType == LoginType.MORE) {
                startMoreLogin();
            } else {
                LoginActivity.this.loginType = 4;
                AccountActions.loginWithChannel(activity, session, loginType, new LoginCallbackAdapter2() {
                    @Override
                    public void onUserLogout() {
                        // Path code 0 at this point launches openFlowType28 with the same data.
                        // Otherwise the logout goes to the caller's callback.
                        if (LoginActivity.this.loginType == 0) {
                            MpayLauncher.openFlowType28(activity, loginData);
                        } else if (loginData != null && loginData.getCallback() != null) {
                            loginData.getCallback().onUserLogout();
                        }
                        reset();
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        LoginActivity.this.loginType = 1;
                        if (loginData != null && loginData.getCallback() != null) {
                            loginData.getCallback().onLoginSuccess(user);
                        }
                        reset();
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        if (loginData != null && loginData.getCallback() != null) {
                            loginData.getCallback().onDialogFinish(user);
                        }
                        reset();
                    }

                    // Stores the codes for later events, then lets onLoginFailure decide. Under
                    // path code 4, only 1008 ends the flow, and other failures leave the user on
                    // the current page.
                    @Override
                    public void onFailure(int code, String message, int subCode) {
                        errorSubCode = subCode;
                        errorCode = code;
                        onLoginFailure(code, message, subCode);
                    }

                    // Cancelling a channel login returns to the single-login page instead of
                    // closing the screen.
                    @Override
                    public void onCancel() {
                        session.navigate(LoginRequestFactory.createSingleLogin(loginData));
                    }
                });
            }
        }

        @Override
        public void onTokenLogin(String callbackKey) {
            loginType = 1;
            session.navigate(LoginRequestFactory.createPassportHome(loginData, callbackKey, loginListener));
        }

        // Ends the screen with a success event built from the mode, token and account info.
        @Override
        public void onUserInfoResult(String token, AccountInfo3 result) {
            eventBus.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, token, result), loginData.getCallback());
        }

        @Override
        public void onAutoLoginRequested() {
            startAutoLogin();
        }

        // Launches openFlowType30 with a fresh QUICK_LOGIN data that carries only the chosen
        // account's uid.
        @Override
        public void onQuickLoginResult(UserSession account) {
            loginType = 3;
            MpayLauncher.openFlowType30(activity, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN, account.uid, null));
        }

        @Override
        public void onErrorResult(int errorCode, AlertInfo error) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, error), loginData.getCallback());
        }

        @Override
        public void onLogout() {
            // Uses the stored errorCode, so a prior channel failure's code appears in the logout
            // event.
            eventBus.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, new AlertInfo(errorCode, "")), loginData.getCallback());
        }

        @Override
        public void onBindResult(LoginResultHandler.BaseEvent event) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(event.loginMode, new AlertInfo(errorCode, ""), errorSubCode), loginData.getCallback());
        }

        @Override
        public void onRestoreAccount() {
            restoreAccount();
        }
    };
    private static final LoginScene DEFAULT_LOGIN_TYPE = LoginScene.LOGIN_BIND;

    /**
     * loginType stays 0 until onCreate reads the intent. The navigator is created here because
     * every later step uses it.
     */
    public LoginActivity(FragmentActivity activity) {
        super(activity);
        loginType = 0;
        session = PageNavigator.createFullNavigator(activity);
    }

    /**
     * Despite the name, this shows the login home page under path code 1 rather than logging in
     * directly.
     */
    private void startAutoLogin() {
        loginType = 1;
        session.navigate(LoginRequestFactory.createLoginHome(activity, loginData, loginListener));
    }

    private void startMoreLogin() {
        loginType = 2;
        // Needs a page to be showing, because its group is passed on to the more-channels page.
        session.navigate(LoginRequestFactory.createChannelMore(session.getCurrentPage().group, loginData, loginListener));
    }

    private void startQuickLogin() {
        loginType = 3;
        session.navigate(LoginRequestFactory.createChannelQuickLogin(loginData, loginListener));
    }

    /**
     * Takes the stored-session path when auto login is possible or the intent gave code 0, the
     * default. Otherwise it shows the home page. Example: intent code 2, policy flag off and no
     * restorable account gives the home page. AccountActions.autoLogin finishes the activity once
     * it has handed off.
     */
    private void decideLoginFlow() {
        boolean canAutoLogin = AccountActions.canAutoLogin(activity, SdkContext.getInstance().getGameId());
        boolean useLongcard = canAutoLogin || loginType == 0;
        if (useLongcard) {
            loginType = 0;
            AccountActions.autoLogin(activity, SdkContext.getInstance().getGameId(), loginData.getCallback());
        } else {
            startAutoLogin();
        }
    }

    /**
     * Only success is forwarded to the caller. Failure, dialog finish and logout from the restore
     * screen are ignored, and the restore screen gets its own LoginData under RESTORE_ACCOUNT.
     */
    private void restoreAccount() {
        LoginCallbackAdapter2 callback = new LoginCallbackAdapter2() {
            @Override
            public void onLoginSuccess(User user) {
                if (loginData != null && loginData.getCallback() != null) {
                    loginData.getCallback().onLoginSuccess(user);
                }
                reset();
            }

            @Override
            public void onDialogFinish(User user) {
            }

            @Override
            public void onFailure(int code, String message, int subCode) {
            }

            @Override
            public void onUserLogout() {
            }
        };
        MpayLauncher.openRestoreAccount(activity, new TransmissionData.LoginData(LoginScene.RESTORE_ACCOUNT, callback));
    }

    @Override
    public boolean isCancelable() {
        // Back is allowed only when the shown fragment is a PageFragment that can go back itself.
        Fragment fragment = session.getFragment();
        if (fragment instanceof PageFragment) {
            return ((PageFragment) fragment).canGoBack();
        }
        return false;
    }

    public static ArrayList<ChannelItem<ChannelItem.ChannelTip>> buildLoginChannels(Context context, String gameId, List<LoginSessionState.LoginChannel> loginTasks, boolean withMore, boolean rightButtonFirst) {
        // Convenience overload using button rather than icon mode.
        return buildLoginChannels(context, gameId, loginTasks, withMore, rightButtonFirst, false);
    }

    /**
     * Filters the tasks for display. It skips UNKNOWN and non-singleUse tasks, GAME_CENTER and
     * EPIC, WeChat or TikTok when the app is not installed, and GUEST when hidden. STEAM and PSN
     * need a non-empty policy value as their tip text, NT_PASSPORT is dropped in icon mode, and
     * INHERIT needs a non-empty migrate URL. channelTask stays index-aligned with channelList.
     */
    public static ArrayList<ChannelItem<ChannelItem.ChannelTip>> buildLoginChannels(Context context, String gameId, List<LoginSessionState.LoginChannel> loginTasks, boolean withMore, boolean rightButtonFirst, boolean showIcon) {
        ArrayList<ChannelItem<ChannelItem.ChannelTip>> channelList = new ArrayList<>();
        // A null context yields an empty list, so callers never receive null.
        if (context == null) {
            return channelList;
        }
        ArrayList<LoginSessionState.LoginChannel> channelTask = new ArrayList<>();
        for (LoginSessionState.LoginChannel task : loginTasks) {
            LoginType loginType = task.key;
            if (LoginType.UNKNOWN == loginType || !task.singleUse) {
                continue;
            }
            if (LoginType.GAME_CENTER == loginType || LoginType.EPIC == loginType) {
                continue;
            }
            if (LoginType.WECHAT == loginType && !GoogleLoginSupport.isWechatInstalled(context)) {
                continue;
            }
            if (LoginType.TIKTOK == loginType && !GoogleLoginSupport.isTiktokInstalled(context)) {
                continue;
            }
            if (LoginType.GUEST == loginType && SdkContext.getInstance().isGuestHidden()) {
                continue;
            }
            ChannelItem.ChannelTip tip;
            if (loginType == LoginType.STEAM) {
                String displayName = SdkContext.getPolicy().getSteamId();
                if (TextUtils.isEmpty(displayName)) {
                    continue;
                }
                tip = new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(context, LoginType.STEAM, true, showIcon), displayName);
            } else if (loginType == LoginType.PSN) {
                String displayName = SdkContext.getPolicy().getPsnToken();
                if (TextUtils.isEmpty(displayName)) {
                    continue;
                }
                tip = new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(context, LoginType.PSN, true, showIcon), displayName);
            } else if (loginType == LoginType.NT_PASSPORT) {
                if (showIcon) {
                    continue;
                }
                String displayName = SdkContext.getPolicy().getNtPassportToken();
                tip = new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(context, LoginType.NT_PASSPORT, true, showIcon), displayName);
            } else if (loginType == LoginType.INHERIT) {
                ServiceFactory accountRepository = new ServiceFactory(context, gameId);
                String sessionId = "";
                SerializedBundle deviceData = accountRepository.getDeviceService().getDevice();
                if (deviceData != null) {
                    sessionId = deviceData.sessionId;
                }
                String url = MigrateCodeLoginRequest.buildMigrateUrl(context, gameId, sessionId, SdkContext.getPolicy().getInheritToken());
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                tip = new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(context, LoginType.INHERIT, true, showIcon), url);
            } else {
                tip = new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(context, loginType, true, showIcon));
            }
            channelList.add(new ChannelItem<>(loginType, tip));
            channelTask.add(task);
        }
        // withMore survives only when more channels passed the filter than fit publicly, which
        // also keeps the subList calls below within bounds. Example: rightButtonFirst with 5
        // channels gives 5 > 3, so withMore stays true.
        final int publicChannels = rightButtonFirst ? 3 : 2;
        withMore &= rightButtonFirst ? channelList.size() > publicChannels : channelList.size() > publicChannels;

        // Number of channels kept before the MORE entry. Icon mode keeps 3 or 2 and, when
        // truncating, saves those tasks to the policy. Button mode keeps 3 only with
        // rightButtonFirst and a saved order, otherwise 2.
        boolean isLoginOrderSaved = SdkContext.getPolicy().isLoginOrderSaved();
        int saveLoginChannels;
        if (showIcon) {
            saveLoginChannels = rightButtonFirst ? 3 : 2;
            if (withMore) {
                SdkContext.getPolicy().setLoginChannels(channelTask.subList(0, saveLoginChannels));
            }
        } else {
            if (rightButtonFirst && isLoginOrderSaved) {
                saveLoginChannels = 3;
            } else {
                saveLoginChannels = 2;
            }
        }
        // Example: rightButtonFirst, no saved order, 4 channels. withMore holds (4 > 3), 2
        // channels are kept, and a MORE button is appended, giving 3 entries. Icon mode uses the
        // large MORE icon, and the remaining button cases use the small icon.
        if (withMore) {
            channelList = new ArrayList<>(channelList.subList(0, saveLoginChannels));
            ChannelItem.ChannelTip channelTip = null;
            if (showIcon) {
                channelTip = new ChannelItem.ChannelTip(ChannelItem.createIconInfo(context, LoginType.MORE, true, true));
            } else if (rightButtonFirst && !isLoginOrderSaved) {
                channelTip = new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(context, LoginType.MORE, true));
            } else {
                channelTip = new ChannelItem.ChannelTip(ChannelItem.createIconInfo(context, LoginType.MORE, true));
            }
            channelList.add(new ChannelItem<ChannelItem.ChannelTip>(LoginType.MORE, channelTip));
        }
        return channelList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A malformed intent is only logged, then caught by the null check below.
        Intent intent = activity.getIntent();
        try {
            loginData = intent.getBundleExtra("data").getParcelable("data");
            loginType = intent.getIntExtra("login_type", 0);
        } catch (Exception e) {
            Logger3.logException(e);
        }
        if (loginData == null || loginData.getCallback() == null) {
            eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), null);
            return;
        }
        // Any earlier session is closed before new content is shown. The content view must be set
        // before the navigator attaches to it.
        SessionManager3.getInstance().closeSession();
        View contentView = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__content, null, false);
        activity.setContentView(contentView);
        session.showContent(activity);
        decideLoginFlow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results only to a PageFragment, since the pages handle their own
        // results.
        if (session != null && session.getFragment() instanceof PageFragment) {
            ((PageFragment) session.getFragment()).dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Path code 0 re-checks auto login. If it is still possible, the failure is forwarded and the
     * handler reset; if not, it falls back to the home page. Codes 1 to 4 end only on 1008 and
     * otherwise leave the user on the current page. Any other code forwards and resets.
     */
    private void onLoginFailure(int code, String message, int subCode) {
        errorCode = code;
        switch (loginType) {
            case 0:
                boolean canAutoLogin = AccountActions.canAutoLogin(activity, SdkContext.getInstance().getGameId());
                if (canAutoLogin) {
                    if (loginData != null && loginData.getCallback() != null) {
                        loginData.getCallback().onFailure(code, message, subCode);
                    }
                    reset();
                } else {
                    startAutoLogin();
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (code == 1008) {
                    if (loginData != null && loginData.getCallback() != null) {
                        loginData.getCallback().onFailure(code, message, subCode);
                    }
                    reset();
                }
                break;
            default:
                if (loginData != null && loginData.getCallback() != null) {
                    loginData.getCallback().onFailure(code, message, subCode);
                }
                reset();
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Forwards touches to the current page fragment.
        if (session != null && session.getFragment() != null) {
            ((PageFragment) session.getFragment()).dispatchTouchEvent(event);
        }
    }

    /**
     * Contract between the pages and this handler, covering channel choice, token and quick login,
     * restore, and the terminal outcomes.
     */
    public interface LoginListener {
        void onChannelSelected(LoginType loginType);

        void onTokenLogin(String callbackKey);

        void onUserInfoResult(String callbackKey, AccountInfo3 result);

        void onAutoLoginRequested();

        void onQuickLoginResult(UserSession account);

        void onErrorResult(int errorCode, AlertInfo error);

        void onLogout();

        void onBindResult(LoginResultHandler.BaseEvent event);

        void onRestoreAccount();
    }
}
