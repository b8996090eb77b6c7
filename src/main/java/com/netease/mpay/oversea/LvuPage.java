/*
 * Runs a login flow inside its activity. onCreate closes the current session, sets the content
 * layout, creates a PageNavigator and starts checks using the page name from the NAV_CONTENT
 * extra. checkPreRegister finds a uid and nickname and runs PassportLoginTask only in
 * PAY_PRE_REGISTER_LVU mode. checkAgeStage then runs AccountTask, whose result decides between the
 * age-stage page and the requested page. A task failure or a missing page config reports to the
 * login callback and finishes the activity as canceled. Back checks, keys, touches and activity
 * results go to the navigator's current fragment.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.mpay.oversea.ui.BaseUiHandler;
import com.netease.mpay.oversea.ui.TransmissionData;

public class LvuPage extends BaseUiHandler {
    /**
     * Null until onCreate, which is why each event-forwarding method checks it first.
     */
    private PageNavigator pageHost;

    protected TransmissionData.LoginData loginData;

    public LvuPage(Activity activity, TransmissionData.LoginData loginData) {
        super(activity);
        this.loginData = loginData;
    }

    private void openLoginPage(String name) {
        LoginResult3 config = PageFactory.pageFor(name, "", loginData);

        // A null config means PageFactory has no page for this name. The flow then fails with
        // ERR_NETWORK and no message, and the activity finishes with RESULT_CANCELED.
        if (config != null) {
            pageHost.navigate(config);
        } else {
            loginData.getCallback().onFailure(MpayLoginCallback.ERR_NETWORK, null, 300);

            Intent result = new Intent();
            activity.setResult(Activity.RESULT_CANCELED, result);
            activity.finish();
        }
    }

    @Override
    public boolean isCancelable() {
        // Returns the current PageFragment's canGoBack result. It is false when there is no
        // navigator, no fragment, or a fragment of another type.
        return pageHost != null && pageHost.getFragment() != null && pageHost.getFragment() instanceof PageFragment && ((PageFragment) pageHost.getFragment()).canGoBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != pageHost) {
            pageHost.release();
        }
    }

    private void checkPreRegister(String name) {
        // 没有当前账号信息时使用缓存的登录用户
        AccountInfo3 accountInfo = SdkContext.getPolicy().getListener();
        String uid = null, nickname = null;
        if (accountInfo != null) {
            uid = accountInfo.userId;
            nickname = accountInfo.nickname;
        } else {
            ServiceFactory factory = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
            LoginManager2 loginService = factory.getLoginService();
            LoginUser loginUser = loginService.getCurrentLogin();

            if (null != loginUser) {
                uid = loginUser.uid;
                nickname = loginUser.nickname;
            }
        }

        // uid and nickname are reassigned above, so the anonymous callback needs final copies to
        // capture them.
        final String name2 = name, uid2 = uid, nickname2 = nickname;
        if (LoginScene.PAY_PRE_REGISTER_LVU == loginData.mode) {
            new PassportLoginTask(activity, loginData.mode, uid, nickname, new ResultCallback2<StatusResult>() {

                @Override
                public void onSuccess(StatusResult result) {
                    // Code 1 ends the flow: the callback, cast to LoginCallbackAdapter, gets
                    // onError(1), and the activity finishes with RESULT_OK. Any other code
                    // continues to checkAgeStage.
                    if (result.code == 1) {
                        try {
                            ((LoginCallbackAdapter)loginData.getCallback()).onError(result.code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent resultData = new Intent();
                        activity.setResult(Activity.RESULT_OK, resultData);
                        activity.finish();
                    } else {
                        checkAgeStage(name2, uid2, nickname2);
                    }
                }

                @Override
                public void onFailed(int error, AlertInfo errorInfo) {
                    reportError(errorInfo);
                }
            }).execute();
        } else {
            checkAgeStage(name, uid, nickname);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager3.getInstance().closeSession();

        Intent intent = activity.getIntent();
        String name = intent.getStringExtra("NAV_CONTENT");

        activity.setContentView(R.layout.netease_mpay_oversea__lvu_content);

        pageHost = PageNavigator.createStandardNavigator(activity);

        startFlow(name);
    }

    private void startFlow(String name) {
        checkPreRegister(name);
    }

    private void reportError(AlertInfo error) {
        try {
            // An exception from the callback, including one caused by a null error, is printed and
            // swallowed, so the activity still finishes as canceled.
            loginData.getCallback().onFailure(error.code, error.message, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent result = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, result);
        activity.finish();
    }

    private void checkAgeStage(final String name, String uid, String nickname) {
        new AccountTask(activity, loginData.mode, uid, nickname, new ResultCallback2<ChannelRequest>() {

            @Override
            public void onSuccess(ChannelRequest data) {
                // A non-null result whose mode is not 1 redirects to lvu_age_stage. Null data or
                // mode 1 opens the originally requested page.
                if (null != data) {
                    int type = data.mode;
                    if (type != 1) {
                        openLoginPage("lvu_age_stage");
                        return;
                    }
                }
                openLoginPage(name);
            }

            @Override
            public void onFailed(int error, AlertInfo errorInfo) {
                reportError(errorInfo);
            }
        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int i1, Intent intent) {
        super.onActivityResult(requestCode, i1, intent);
        // The fragment receives the result only when it is a PageFragment; it then also forwards
        // the result to the navigator's UI controller.
        if (pageHost != null && pageHost.getFragment() instanceof PageFragment) {
            ((PageFragment) pageHost.getFragment()).dispatchActivityResult(requestCode, i1, intent);
        }
    }

    @Override
    public void onKeyDown(KeyEvent event) {
        if (pageHost != null && pageHost.getFragment() != null) {
            ((PageFragment) pageHost.getFragment()).dispatchKeyEvent(event);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (pageHost != null && pageHost.getFragment() != null) {
            ((PageFragment) pageHost.getFragment()).dispatchTouchEvent(event);
        }
    }

}
