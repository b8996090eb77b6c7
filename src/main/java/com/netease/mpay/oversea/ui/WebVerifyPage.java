/*
 * Shows the web verification page that WebVerifier launches. onCreate validates the VerifyWebData
 * from the constructor or the intent, builds a WebPageView for its URL and starts loading. Web
 * callbacks end the page through finishWithResult, finishWithError or finishCancelled. Each
 * reports to the data's VerifyCallback before finishing the activity. A KeyboardResizer is created
 * when the page becomes visible and destroyed in onDestroy; it requests web focus when the
 * keyboard appears.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.UiUtils;

public class WebVerifyPage extends BaseUiHandler {
    private WebPageView webController;
    private String url;
    protected TransmissionData.VerifyWebData verifyData;
    protected KeyboardResizer resizer;

    public WebVerifyPage(Activity activity, TransmissionData.VerifyWebData data) {
        super(activity);
        this.verifyData = data;
    }

    /**
     * Used on every early exit, so a waiting caller is woken even when the data or URL is missing.
     * verifyData may be null here, unlike in the other finish methods.
     */
    private void finishCancelled() {
        WebVerifier.VerifyCallback callback = verifyData != null ? verifyData.getCallback() : null;
        if (callback != null) {
            callback.onCancel();
        }
        activity.finish();
    }

    /**
     * webController is only set once validation passed, so the back press is judged by the web
     * view's own history.
     */
    @Override
    public boolean isCancelable() {
        return webController.goBackIfPossible();
    }

    @Override
    public synchronized void onDestroy() {
        if (resizer != null) {
            resizer.destroy();
            resizer = null;
        }
    }

    protected String getUrl() {
        if (verifyData != null && !TextUtils.isEmpty(verifyData.url)) {
            return verifyData.url;
        }
        return null;
    }

    /**
     * Static, so WebVerifier can open the page from its UI-thread task without holding an
     * instance.
     */
    public static void launch(Activity activity, TransmissionData.VerifyWebData data) {
        MpayLauncher.startWithLoginType(activity, -1, 32, data);
    }

    /**
     * Data given to the constructor wins. The intent's "data" bundle is read only when that is
     * null, and any exception while reading it is logged. Missing data or an empty URL cancels the
     * page and returns false, which makes onCreate stop.
     */
    protected boolean validateIntent(Intent intent) {
        if (verifyData == null) {
            try {
                Bundle bundle = intent.getBundleExtra("data");
                verifyData = (TransmissionData.VerifyWebData) bundle.getParcelable("data");
            } catch (Exception e) {
                Logger3.logException(e);
            }
        }

        if (verifyData == null) {
            finishCancelled();
            return false;
        } else {
            url = getUrl();
            if (TextUtils.isEmpty(url)) {
                finishCancelled();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Insets and the resizer are set up only on becoming visible, and the resizer only once.
        // Any throwable here is ignored and the page continues without them.
        if (visible) {
            try {
                UiUtils.setupWindowInsets(activity);
                if (resizer == null) {
                    resizer = KeyboardResizer.create(activity, new KeyboardResizer.KeyboardListener() {
                        @Override
                        public void onKeyboardVisibilityChanged(boolean visible) {
                            if (visible && webController != null) webController.requestWebFocus();
                        }
                    });
                }
            } catch (Throwable e) {

            }
        }
    }

    private void finishWithError(AlertInfo error) {
        WebVerifier.VerifyCallback callback = verifyData.getCallback();
        if (callback != null) {
            callback.onError(error);
        }
        activity.finish();
    }

    private void finishWithResult(String result) {
        // Bind scenes other than password reset mark the bind state as changed before the result
        // is reported.
        if (LoginScene.isBindScene(verifyData.webType) && verifyData.webType != LoginScene.BIND_RESET_PWD) {
            SdkContext.getPolicy().setBindChanged(true);
        }

        WebVerifier.VerifyCallback callback = verifyData.getCallback();
        if (callback != null) {
            callback.onSuccess(result);
        }
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A failed validation has already notified the callback and finished the activity.
        if (!validateIntent(activity.getIntent())) return;

        webController = new WebPageView(activity);
        webController.setUrl(url);

        webController.setCallback(new WebPageView.LoginCallback() {
            @Override
            public void onClose() {
                finishCancelled();
            }

            @Override
            public void onPNLogin(String uin) {

            }

            @Override
            public void onSetSpwd(String spwd) {

            }

            @Override
            public void onVerify(String verifyResult) {
                finishWithResult(verifyResult);
            }

            @Override
            public void postMsgToNative(String msg) {

            }

            @Override
            public void onError(int loginType, AlertInfo error) {
                finishWithError(error);
            }

            // A login completed inside the web page stores the account in the policy and reports
            // the user name as the verification result.
            @Override
            public void onUserLogin(String userName, AccountInfo3 accountInfo2) {
                SdkContext.getPolicy().setListener(accountInfo2);
                finishWithResult(userName);
            }
        });
        // If the view cannot be created, the page cancels so the waiting caller is still released.
        if (webController != null) {
            View content = webController.createView(R.layout.netease_mpay_oversea__web, null);
            if (content != null) {
                activity.setContentView(content);
                webController.startLoad();
            } else {
                finishCancelled();
            }
        } else {
            finishCancelled();
        }
    }

}
