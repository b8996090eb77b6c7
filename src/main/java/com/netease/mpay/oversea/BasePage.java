/*
 * Base class for the login UI pages that a PageNavigator hosts. create builds a page by reflection
 * from its class name, gives it the activity, storage holder, navigator, result handler and game
 * id, and registers it with the activity's EventHub. The handle from that registration is kept in
 * pendingTask so that release can dispose of it. withPageData must run before a subclass builds
 * its views, because the subclasses read loginData, loginInfo and pageData there. putStored writes
 * into the map inside the ValueHolder given to create, so every page created with the same holder
 * sees those values.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebVerifyPage;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.NtSdkTagParser;
import com.netease.mpay.oversea.widget.NtSdkTagStyle;
import com.netease.ntunisdk.external.protocol.ProtocolManager;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class BasePage implements ResultFilter<SecurityVerifyCallback> {
    /**
     * Subclasses add their text inputs here. A touch that starts outside one of them can hide the
     * soft keyboard.
     */
    protected ArrayList<EditText> inputFields = new ArrayList<>();
    protected Activity activity;
    protected PageNavigator controller;
    protected TransmissionData.LoginData loginData;
    protected Entrance loginInfo;
    protected LoginResult3 pageData;
    protected ValueHolder<HashMap<String, Object>> storage;
    /**
     * Set in create from the EventHub registration, then disposed of and cleared by release.
     */
    protected PageEvent pendingTask;
    protected String appKey;
    protected LoginResultHandler dialog;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract String getTitle();

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Only ACTION_DOWN is forwarded, so each gesture is checked once, at its start, and not on
     * every move event.
     */
    public void dispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dispatchTouchToInputs(event);
        }
    }

    public void onKeyEvent(KeyEvent event) {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onUserVisible(boolean isVisible) {
    }

    /**
     * Walks the inputs in order. The first input that the touch lies outside of hides the keyboard
     * and ends the walk. A null entry ends the walk without hiding anything. Any exception is
     * swallowed, so a failure here never breaks touch handling.
     */
    private void dispatchTouchToInputs(MotionEvent event) {
        try {
            Iterator<EditText> iter = inputFields.iterator();
            while (iter.hasNext()) {
                final EditText input = iter.next();
                if (input == null) {
                    return;
                }
                if (UiUtils.isTouchOutside(input, event)) {
                    UiUtils.hideKeyboard(activity);
                    break;
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * The notice text comes from getRegionCode. It is shown only when that text is non-empty and
     * isTwoStepRequired is true; otherwise the view is hidden. The text is parsed as tagged rich
     * text, and if parsing throws it is shown as plain text.
     */
    protected void setupPrivacy(ViewGroup root) {
        if (root == null) {
            return;
        }

        TextView privacy = (TextView) root.findViewById(R.id.netease_mpay_oversea__privacy);
        privacy.setTextColor(ResourceUtil.getResources2().getColor(R.color.netease_mpay_oversea__login_privacy));
        String privacy_desc = SdkContext.getPolicy().getRegionCode();
        if ((!TextUtils.isEmpty(privacy_desc)) && SdkContext.getPolicy().isTwoStepRequired()) {
            privacy.setVisibility(View.VISIBLE);
            try {
                NtSdkTagParser.OnInnerSpanClickListener listener = new NtSdkTagParser.OnInnerSpanClickListener() {
                    @Override
                    public boolean onOutLinkClicked(String s, String s1, String s2) {
                        AnalyticsTracker.getInstance().logViewClicked(activity, "neteasegames_login_policy");
                        if (!TextUtils.isEmpty(s)) {
                            WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(s, loginData.mode, null));
                        }
                        return true;
                    }

                    @Override
                    public void onOpenProtocol(String s, String s1, String s2) {
                        AnalyticsTracker.getInstance().logViewClicked(activity, "agreement");
                        try {
                            if(activity instanceof PluginActivityProxy){
                                if (GoogleLoginSupport.isSdkVersionAtLeast480()) {
                                    ProtocolManager.getInstance().showProtocol(((PluginActivityProxy) activity).getOriginActivity(), "", s2);
                                } else {
                                    ProtocolManager.getInstance().showProtocol(((PluginActivityProxy) activity).getOriginActivity());
                                }
                            }else{
                                if (GoogleLoginSupport.isSdkVersionAtLeast480()) {
                                    ProtocolManager.getInstance().showProtocol(activity, "", s2);
                                } else {
                                    ProtocolManager.getInstance().showProtocol(activity);
                                }
                            }
                        } catch (Throwable req) {
                            Logger3.logException(req);
                            if (!TextUtils.isEmpty(s1)) {
                                WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(s1, loginData.mode, null));
                            }
                        }
                    }
                };
                NtSdkTagParser.RichTextView richText = new NtSdkTagParser.RichTextView(privacy, listener);
                NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(privacy_desc),
                        NtSdkTagStyle.from(activity), richText);
            } catch (Exception e) {
                e.printStackTrace();
                privacy.setText(privacy_desc);
            }
        } else {
            privacy.setVisibility(View.GONE);
        }
    }

    /**
     * Requires storage to have been set by create.
     */
    protected Object getStored(String key) {
        return storage.getValue().get(key);
    }

    /**
     * Returns "" when the value is missing or empty, or when it is not a String, because the
     * failed cast is caught.
     */
    protected String getStoredString(String key) {
        String str = "";
        try {
            String tmp = (String) getStored(key);
            if (!TextUtils.isEmpty(tmp)) {
                str = tmp;
            }
        } catch (Throwable thr) {

        }
        return str;
    }

    protected void putStored(String key, String value) {
        storage.getValue().put(key, value);
    }

    public void showToast(String message) {
        if(TextUtils.isEmpty(message)){
            return;
        }
        DialogHelper.DialogBuilder.createToast(activity, message).show();
    }

    /**
     * Disposes of the EventHub registration only once. On later calls pendingTask is null, so only
     * the paused flag is reset.
     */
    public void release() {
        Logger3.logDebug("onDestory: " + pendingTask);
        paused = false;
        if (pendingTask != null) {
            pendingTask.dispose();
            pendingTask = null;
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = true;
    }

    protected boolean paused = false;

    /**
     * Returns this so the call can be chained after create.
     */
    public BasePage withPageData(LoginResult3 data) {
        this.loginData = data.getLoginData();
        this.loginInfo = data.getEntrance();
        this.pageData = data;
        return this;
    }

    /**
     * Runs the task at once on the caller's thread; mode is not used.
     */
    public final void runDirect(final Runnable run, LoginScene mode) {
        run.run();
    }

    /**
     * Shows the guest confirmation dialog for the user's login type, labelled with the display
     * name from that type's account config, or null when there is no config. run executes only
     * when the user presses the confirm button; the cancel button has an empty handler.
     */
    public final void confirmThenRun(final Runnable run, LoginUser user) {
        AccountInfo2 info = SdkContext.getPolicy().getAccountConfig(user.loginType);
        final String privacyText = info == null ? null : info.getDisplayName(user.loginType);
        GuestConfirmDialog dialog = new GuestConfirmDialog(this.activity, user.loginType, privacyText);
        dialog.showGuestDialog(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                run.run();
            }
        }, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, null, true);
    }


    /**
     * pageName must be the fully qualified name of a BasePage subclass that has a public
     * no-argument constructor. On any failure the stack trace is printed and null is returned, so
     * callers must check the result. The activity's locale is applied before the page is returned.
     */
    public static BasePage create(FragmentActivity activity, PageNavigator controller, String pageName, ValueHolder<HashMap<String, Object>> storage) {
        try {
            BasePage page = (BasePage) Class.forName(pageName).newInstance();
            page.inputFields.clear();
            page.activity = activity;
            page.storage = storage;
            page.dialog = new LoginResultHandler(activity);
            page.controller = controller;
            page.appKey = SdkContext.getInstance().getGameId();
            page.pendingTask = EventHub.getEventHub(page.activity).registerInvoker(page);
            CommonUtils.applyLocale(activity);
            return page;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean accept(SecurityVerifyCallback callback, JsonModel model) {
        Logger3.logDebug("onReceive[Client]：" + model.getType());
        return false;
    }

    /**
     * Does nothing if the activity is null or finishing. Otherwise it finishes through the result
     * handler with a SWITCH_ACCOUNT logout event, which is delivered to the callback in the login
     * data.
     */
    public final void showSwitchAccount(AlertInfo info) {
        Activity curActivity = activity;
        if (curActivity == null || activity.isFinishing()) {
            return;
        }
        dialog.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, info), this.loginData.getCallback());
    }


    /**
     * Null input is ignored. Code 10005 starts the account switch. Any other code shows its
     * message as a toast, and showToast skips an empty message.
     */
    public final void handleError(AlertInfo info) {
        if (info == null) {
            return;
        }

        switch (info.code) {
            case 10005: {
                showSwitchAccount(info);
                break;
            }
            default: {
                showToast(info.message);
                break;
            }
        }
    }
}
