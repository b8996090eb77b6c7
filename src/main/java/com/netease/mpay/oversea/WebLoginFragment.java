/*
 * Hosts a web login page. onCreateView builds a login URL from the current login, the scene and
 * the device session, then loads it in a WebPageView with a WebLoginCallback attached. When the
 * page reports a login, handleLoginResult accepts the policy for policy scenes and saves the
 * account through saveLoginInfo. It then either returns to the opening page (BIND_USER) or
 * completes the pending task. While the page is visible, a KeyboardResizer focuses the web view
 * when the keyboard opens, and release destroys it.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.netease.mpay.oversea.ui.KeyboardResizer;
import com.netease.mpay.oversea.ui.WebPageView;
import com.netease.mpay.oversea.widget.DialogHelper;

public class WebLoginFragment extends BasePage{
    private LoginType loginType;
    protected LoginUser loginInfo3;
    private String url;
    private WebPageView webPresenter;
    protected KeyboardResizer loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loginType = loginData.getLoginType();
        webPresenter = new WebPageView(activity);
        url = buildLoginUrl();
        // An empty URL makes the controller refresh its page.
        if (TextUtils.isEmpty(url)){
            controller.refreshPage();
        }
        webPresenter.setUrl(url);
        View view = webPresenter.createView(R.layout.netease_mpay_oversea__web, container) ;
        webPresenter.setCallback(new WebLoginCallback(this));
        webPresenter.startLoad();
        return view;
    }

    public void handleLoginResult(AccountInfo3 accountInfo3) {
        // Policy scenes mark the policy accepted, except BIND_RESET_PWD.
        if (LoginScene.isPolicyScene(loginData.mode)
                && loginData.mode != LoginScene.BIND_RESET_PWD){
            SdkContext.getPolicy().setAccepted(true);
        }
        saveLoginInfo(accountInfo3);
        if (LoginScene.BIND_USER == loginData.mode) {
            // Returns to the page that opened the bind: by tag for a LoginPageInfo, otherwise by
            // its group.
            if (loginInfo instanceof LoginPageInfo){
                controller.openPageByName(((LoginPageInfo)loginInfo).getTag());
            }else{
                controller.openPageByName(loginInfo.getGroup());
            }
            // message is the value saved as the iso code. When it is present it is shown in an
            // alert, and alert failures are ignored so the navigation above stands.
            if (!TextUtils.isEmpty(accountInfo3.message)){
                Logger3.logDebug("Event:ApiStateImpl：onSuccess");
                try {
                    DialogHelper.DialogBuilder.createAlert(activity, accountInfo3.message, null,
                            ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure), null).show();
                }catch (Throwable e){}
            }
        } else {
            // Every other scene completes the pending task with the account wrapped in a
            // LoginEventError.
            pendingTask.send(new LoginEventError(accountInfo3));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back navigates to the page group and returns true, so the press is consumed even when
        // controller is null.
        if (controller != null){
            controller.openPageByName(pageData.group);
        }
        return true;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void release(){
        super.release();
        // Nulling the resizer lets onUserVisible create a fresh one if the page becomes visible
        // again.
        if (loadingDialog != null){
            loadingDialog.destroy();
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        onUserVisible(true);
    }

    /**
     * Returns a built URL for a known login type, otherwise loginData's accountId or null. The
     * current login is looked up only when loginInfo3 is not already set.
     */
    protected String buildLoginUrl() {
        if (loginInfo3 == null){
            loginInfo3 = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
        }
        if (loginType != LoginType.UNKNOWN) {
            String mainUid = null, sdkUid = null, sdkToken = null;
            // Bind scenes take mainUid from the quick-login account named by loginData.loginName;
            // only QUICK_LOGIN_BIND also passes that account's uid and token.
            if (LoginScene.isBindScene(loginData.mode)) {
                UserSession account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().getAccount(loginData.loginName);
                if (account != null) {
                    mainUid = account.sdkUid;
                }
                if (LoginScene.QUICK_LOGIN_BIND == loginData.mode
                        && account != null) {
                    sdkUid = account.sdkUid;
                    sdkToken = account.sdkToken;
                }
            } else {
                // Non-bind scenes use the current login's uid as mainUid when one exists.
                if (loginInfo3 != null) {
                    mainUid = loginInfo3.uid;
                }
                if (LoginScene.BIND_USER == loginData.mode
                        || LoginScene.API_BIND == loginData.mode
                        || LoginScene.PASSPORT_ANONYMOUS_UPDATE == loginData.mode
                        || LoginScene.BIND_FOR_MIGRATE == loginData.mode
                        || LoginScene.BIND_FOR_UNBIND == loginData.mode) {
                    //绑定的情况下，sdkUid与sdkToken以当前用户为准
                    if (loginInfo3 != null) {
                        sdkUid = loginInfo3.uid;
                        sdkToken = loginInfo3.token;
                    }
                }
            }
            // A missing device yields an empty session id instead of null.
            SerializedBundle sessionData = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getDeviceService().getDevice();
            String url = LoginUrlBuilder.LoginUrlFactory.buildUrl(
                    activity,
                    SdkContext.getInstance().getGameId(),
                    sessionData != null ? sessionData.sessionId : "",
                    mainUid, sdkUid, sdkToken,
                    loginData.mode,
                    loginType);
            return url;
        }
        String accountId;
        if (this.loginData != null && !TextUtils.isEmpty(this.loginData.accountId)) {
            accountId = this.loginData.accountId;
        } else {
            accountId = null;
        }

        return accountId;
    }

    @Override
    public void onUserVisible(boolean isVisibleToUser) {
        if (isVisibleToUser){
            // Errors from inset setup and resizer creation are swallowed. The resizer is created
            // once and reused until release clears it.
            try {
                UiUtils.setupWindowInsets(activity);
                if (loadingDialog == null){
                    loadingDialog = KeyboardResizer.create(activity, new KeyboardResizer.KeyboardListener() {
                        @Override
                        public void onKeyboardVisibilityChanged(boolean visible) {
                            if (visible){
                                webPresenter.requestWebFocus();
                            }
                        }
                    });
                }
            }catch (Throwable e){}
        }
    }

    public void saveLoginInfo(AccountInfo3 accountInfo3){
        // If the account's loginTypes list is non-empty and lacks the current type, the fragment
        // switches to its first entry. Example: current type A with [B, A] keeps A, while [B, C]
        // switches to B.
        LoginType oldLoginType = loginType;
        if (accountInfo3.loginTypes != null && !accountInfo3.loginTypes.isEmpty() &&
                !accountInfo3.loginTypes.contains(oldLoginType)){
            loginType = accountInfo3.loginTypes.get(0);
        }
        // platform is filled only when missing, using the possibly updated loginType.
        if (accountInfo3.platform == null){
            accountInfo3.platform = loginType;
        }
        // This local loginInfo3 shadows the field, which is passed as the previous info and left
        // unchanged. errorCode and message are stored as minor status and iso code.
        LoginUser loginInfo3 = new LoginUser.LoginInfoBuilder(
                accountInfo3.userId, accountInfo3.nickname, accountInfo3.sessionId, accountInfo3.token,
                loginType, accountInfo3.extra, accountInfo3.loginTypes, accountInfo3.verified)
                .setPreviousInfo(this.loginInfo3)
                .setAccount(accountInfo3.token)
                .setTokenType(accountInfo3.tokenType)
                .setMinorStatus(accountInfo3.errorCode)
                .setIsoCode(accountInfo3.message)
                .setCallbackUrl(accountInfo3.callbackUrl)
                .setBindSource(this.loginData.mode)
                .build();
        SdkContext.getPolicy().setUserId(loginInfo3.uid);
        new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().saveLogin(loginInfo3);
    }
}
