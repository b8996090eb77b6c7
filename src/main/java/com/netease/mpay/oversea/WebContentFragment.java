/*
 * Page that hosts a web login view and turns its callbacks into page navigation or logout results.
 * The fragment puts the login info URL into the login data. It wraps the result handler so that,
 * in bind-user mode, a finished result returns to the page registered under the current page's URL
 * instead of finishing. Web messages that report a successful age-info update set a flag. Closing
 * the page after that ends the session with a logout event carrying code 10005. A keyboard resizer
 * made on first resume restarts the web view whenever the keyboard opens, and release unregisters
 * the view and destroys the resizer.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.ui.KeyboardResizer;
import com.netease.mpay.oversea.ui.LoginPage;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.WebPageView;
import com.netease.mpay.oversea.widget.DialogHelper;

import org.json.JSONObject;

public class WebContentFragment extends BasePage {

    /**
     * Holds the result of the most recent "UpdateAgeInfo" message. onClose reads it to choose
     * between ending the session and going back.
     */
    boolean ageInfoUpdated;

    /**
     * Created on the first onResume and destroyed and cleared in release.
     */
    private KeyboardResizer webDialog;
    private LoginPage webContentView;

    /**
     * Result handler that, in BIND_USER mode, swaps finishing for a return to the page registered
     * under the current page's URL. Any other scene gets the normal finish.
     */
    class BindUserInterceptor extends LoginResultHandler {

        LoginScene type;

        public BindUserInterceptor(Activity activity, LoginScene type) {
            super(activity);
            this.type = type;
        }

        @Override
        public void finishWithResult(BaseEvent ev, LoginCallbackAdapter2 callback) {
            if (LoginScene.BIND_USER == type) {
                controller.navigate(controller.getPages().get(controller.getCurrentPage().getUrl()));
            } else {
                super.finishWithResult(ev, callback);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Put into the login data before the login page is built, so the page starts from the
        // login info URL.
        loginData.accountId = loginInfo.url;

        BindUserInterceptor interceptor = new BindUserInterceptor(activity, loginData.mode);
        // Stored as the base page's dialog, so the error and close callbacks below finish through
        // the same interceptor.
        dialog = interceptor;
        webContentView = new LoginPage(activity, controller, LoginType.UNKNOWN, loginData, interceptor);
        // The flag passed to the web view is true only when the current page has a non-empty URL.
        webContentView.setView(new WebPageView(activity, !TextUtils.isEmpty(controller.getCurrentPage().getUrl())));

        webContentView.createView(SdkContext.getSettings().isPad() ? R.layout.netease_mpay_oversea__web : R.layout.netease_mpay_oversea__web_content_view,
                null, new WebPageView.LoginCallback() {
                    @Override
                    public void onPNLogin(String data) {

                    }

                    @Override
                    public void onUserLogin(String data, AccountInfo3 info) {
                        webContentView.handleLoginResult(info);
                    }

                    @Override
                    public void onVerify(final String data) {

                    }

                    @Override
                    public void onError(int action, AlertInfo error) {
                        // Action 100 ends the session with a DYNAMIC_WEB logout event carrying the
                        // error. Other actions show the error and go back after the user confirms.
                        if (action == 100) {
                            dialog.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.DYNAMIC_WEB, error), loginData.getCallback());
                        } else {
                            DialogHelper.DialogBuilder.fromAlertInfo(activity, error, new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    controller.navigate(controller.getPages().get(controller.getCurrentPage().getUrl()));
                                }
                            }).show();
                        }
                    }

                    @Override
                    public void onClose() {
                        if (ageInfoUpdated) {
                            // After a successful age update, closing ends the session with a
                            // logout event carrying code 10005 and an empty message instead of
                            // going back.
                            dialog.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.DYNAMIC_WEB, new AlertInfo(10005, "")), loginData.getCallback());
                        } else {
                            controller.navigate(controller.getPages().get(controller.getCurrentPage().getUrl()));
                        }
                    }

                    @Override
                    public void postMsgToNative(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            // Method ids are compared without case. A missing code reads as -1, so
                            // any UpdateAgeInfo message whose code is not 0, including a later
                            // one, sets the flag back to false.
                            if ("UpdateAgeInfo".equalsIgnoreCase(json.optString("methodId"))) {
                                int code = json.optInt("code", -1);
                                ageInfoUpdated = code == 0;
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSetSpwd(String spwd) {
                        SdkContext.getPolicy().setSpwd(spwd);
                    }
                });
        webContentView.startWeb();

        return webContentView.getView();
    }

    @Override
    public boolean onBackPressed() {
        controller.navigate(controller.getPages().get(controller.getCurrentPage().getUrl()));
        return true;
    }

    @Override
    public synchronized void release() {
        Logger3.logDebug("onDestroy");
        super.release();

        // The web view is unregistered from the event hub here, so it stops getting events once
        // the page is released.
        EventHub.getEventHub(activity).unregisterReceiver(webContentView);

        if (webDialog != null) {
            webDialog.destroy();
            webDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any error while applying the view insets is ignored, so resuming goes on.
            UiUtils.setupViewInsets(activity, webContentView.getView());
        } catch (Throwable e) {}

        // The null check makes sure a single resizer is kept; it is made again only after release
        // has cleared it.
        if (webDialog == null) {
            webDialog = KeyboardResizer.create(activity, new KeyboardResizer.KeyboardListener() {
                @Override
                public void onKeyboardVisibilityChanged(boolean visible) {
                    if (visible && webContentView != null) {
                        webContentView.startWeb();
                    }
                }
            });
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The web view is stopped on every visibility change, whether the page is becoming visible
        // or hidden.
        webContentView.stopWeb();
    }

    @Override
    public String getTitle() {
        return "WebContentView";
    }
}
