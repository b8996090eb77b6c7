/*
 * A page where the user types an email address for one of several security-email flows, chosen by
 * pageData.type. onCreateView loads the current login and whether its policy account has a
 * passport bound, then sets the hint, tips and sometimes the title for that type. The next button
 * validates the address, stores it as loginData.loginName, opens a session and sends either a
 * SecurityVerifyTask or a SwitchAccountRequest. Every callback of both requests closes that
 * session. Success moves on to the next flow page marked as verified, and other outcomes show an
 * alert or finish the dialog with a result.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;

public class SecurityMailInputFragment extends BasePage {
    private EditText emailInput;
    /**
     * True when the policy account for the current uid reports a bound passport. It is set in
     * onCreateView and, for type 142, decides which of the two request kinds is sent.
     */
    private boolean passportBound = false;
    /**
     * The login that was current when the view was created; it may be null. In that case requests
     * send an empty uid and token, and getTitle returns null.
     */
    private LoginUser accountInfo;

    /**
     * Builds a SecurityVerifyTask for the current uid and token and attaches callbacks that all
     * close the session first. It then picks the verification variant from pageData.type, and
     * every variant is given the address held in loginData.loginName.
     */
    private void requestSetEmail() {
        SecurityVerifyTask securityVerifyTask = new SecurityVerifyTask(activity, SdkContext.getInstance().getGameId(), accountInfo != null ? accountInfo.uid : "", accountInfo != null ? accountInfo.token : "", new BaseLoginHandler<TokenData>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
            @Override
            public void onLoginDone(String username, AccountInfo3 accountInfo) {
                // The session is closed before the activity check, so it is released even after
                // the page has gone. The result event reaches the stored callback only while the
                // activity is still alive.
                SessionManager3.getInstance().closeSession();
                if (activity != null && !activity.isFinishing()) {
                    accountInfo.platform = LoginType.GUEST;
                    dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, username, accountInfo), loginData.getCallback());
                }
            }

            @Override
            public void onErrorCode(int action, AlertInfo alertInfo) {
                SessionManager3.getInstance().closeSession();
                if (activity != null && !activity.isFinishing()) {
                    // An error code leaves the page open and shows an alert built from alertInfo.
                    // Closing the alert runs an empty callback, so the user stays on this page.
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, alertInfo, new DialogHelper.DialogCallback() {
                        @Override
                        public void onClose() {

                        }
                    }).show();
                }
            }

            @Override
            public void onFailure(AlertInfo alertInfo) {
                SessionManager3.getInstance().closeSession();
                if (activity != null && !activity.isFinishing()) {
                    dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alertInfo), loginData.getCallback());
                }
            }

            @Override
            public void onSuccess2(AlertInfo alertInfo) {
                SessionManager3.getInstance().closeSession();
                if (activity != null && !activity.isFinishing()) {
                    dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alertInfo), loginData.getCallback());
                }
            }

            @Override
            public void onSuccess(TokenData data) {
                // Success does not finish the dialog; markEmailVerified moves to the following
                // page instead, and this path does not check the activity.
                SessionManager3.getInstance().closeSession();
                markEmailVerified();
            }
        });

        // Types 111 and 112 both use withType3. For 141 and 142, the variant also depends on
        // whether the mode is BIND_FOR_MIGRATE. Any other type sends nothing and only closes the
        // session that the click handler opened.
        switch (pageData.type) {
            case 101:
                securityVerifyTask.withType1(loginData.loginName).start();
                break;
            case 111:
                securityVerifyTask.withType3(loginData.loginName).start();
                break;
            case 112:
                securityVerifyTask.withType3(loginData.loginName).start();
                break;
            case 113:
                securityVerifyTask.withType2(loginData.loginName).start();
                break;
            case 121:
                securityVerifyTask.withType4(loginData.loginName).start();
                break;
            case 131:
                securityVerifyTask.withType5(loginData.loginName).start();
                break;
            case 141:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    securityVerifyTask.withType9(loginData.loginName).start();
                } else {
                    securityVerifyTask.withType8(loginData.loginName).start();
                }
                break;
            case 142:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    securityVerifyTask.withType11(loginData.loginName).start();
                } else {
                    securityVerifyTask.withType10(loginData.loginName).start();
                }
                break;
            default:
                SessionManager3.getInstance().closeSession();
                break;
        }
    }

    /**
     * Uses the same callback wiring as requestSetEmail, but with a SwitchAccountRequest. Its only
     * caller reaches it for type 142 when NT_PASSPORT is available and no passport is bound.
     */
    private void requestBindEmail() {
        SwitchAccountRequest switchAccountRequest = new SwitchAccountRequest(activity, SdkContext.getInstance().getGameId(), accountInfo != null ? accountInfo.uid : "", accountInfo != null ? accountInfo.token : "", new BaseLoginHandler<TokenData>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
            @Override
            public void onLoginDone(String username, AccountInfo3 accountInfo) {
                SessionManager3.getInstance().closeSession();
                if (activity != null && !activity.isFinishing()) {
                    accountInfo.platform = LoginType.GUEST;
                    dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, username, accountInfo), loginData.getCallback());
                }
            }

            @Override
            public void onErrorCode(int action, AlertInfo alertInfo) {
                SessionManager3.getInstance().closeSession();
                if (activity != null && !activity.isFinishing()) {
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, alertInfo, new DialogHelper.DialogCallback() {
                        @Override
                        public void onClose() {

                        }
                    }).show();
                }
            }

            @Override
            public void onFailure(AlertInfo alertInfo) {

                SessionManager3.getInstance().closeSession();
                if (activity != null && !activity.isFinishing()) {
                    dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alertInfo), loginData.getCallback());
                }
            }

            @Override
            public void onSuccess2(AlertInfo alertInfo) {
                SessionManager3.getInstance().closeSession();
                if (activity != null && !activity.isFinishing()) {
                    dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alertInfo), loginData.getCallback());
                }
            }

            @Override
            public void onSuccess(TokenData data) {
                SessionManager3.getInstance().closeSession();
                markEmailVerified();
            }
        });

        // Only type 142 sends a request: useModeTwo for BIND_FOR_MIGRATE and useModeOne for any
        // other mode. Every other type just closes the session.
        switch (pageData.type) {
            case 142:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    switchAccountRequest.useModeTwo(loginData.loginName).start();
                } else {
                    switchAccountRequest.useModeOne(loginData.loginName).start();
                }
                break;
            default:
                SessionManager3.getInstance().closeSession();
                break;
        }
    }

    /**
     * Asks SecurityEmailFlows for the page after this one from the current page and login data. If
     * it returns null nothing happens and this page stays open; otherwise that page is flagged as
     * verified before the controller navigates to it.
     */
    private void markEmailVerified() {
        LoginResult3 nextPageData = SecurityEmailFlows.nextFlow(pageData, loginData);
        if (nextPageData == null) {
            return;
        }
        nextPageData.verified = true;

        controller.navigate(nextPageData);
    }

    @Override
    public String getTitle() {
        // With no current login the title is null, while a type not listed gives an empty string;
        // types 112 and 141 fall into that empty case.
        if (accountInfo == null) {
            return null;
        }
        switch (pageData.type) {
            case 101:
                return "set_backup_email_enter";
            case 111:
                return "modify_backup_email_enter";
            case 113:
                return "modify_backup_email_change";
            case 121:
                return "recover_enter";
            case 131:
                return "unbind_backup_enter";
            case 142:
                // For type 142, only BIND_FOR_UNBIND mode gets the unbind key, and every other
                // mode gets the transfer-code key.
                return LoginScene.BIND_FOR_UNBIND == loginData.mode ? "unbind_verification" : "generate_transfer_code_verification";
            default:
                return "";
        }
    }

    @Override
    public boolean onBackPressed() {
        // For types 141 and 142 with an empty group, the back key is blocked and false is
        // returned. Otherwise it opens the login info's group when that is "home" or "switch", or
        // "security_email" if not, and returns true.
        boolean isBackKeyOn = true;
        if (pageData != null && (pageData.type == 141 || pageData.type == 142)) {
            if (TextUtils.isEmpty(pageData.group)) {
                isBackKeyOn = false;
            }
        }

        if (!isBackKeyOn) {
            return false;
        } else if (loginInfo != null && loginInfo.group != null && (loginInfo.group.equals("home") || loginInfo.group.equals("switch"))) {
            controller.openPageByName(loginInfo.group);
            return true;
        } else {
            controller.openPageByName("security_email");
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The login is read again each time the view is created, so the title, tips and request
        // choice follow whichever login is current at that point.
        accountInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();

        if (accountInfo != null) {
            AccountInfo2 policyInfo = SdkContext.getPolicy().getAccount(accountInfo.uid);
            // A missing policy account counts as having no passport bound.
            passportBound = policyInfo != null && policyInfo.isPassportBound();
        }

        View view = inflater.inflate(R.layout.netease_mpay_oversea__security_mail_input, container, false);
        final ImageView backButton = (ImageView) view.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Picks its target the same way as onBackPressed. The button itself is hidden
                // below whenever pageData.group is empty.
                if (loginInfo != null && loginInfo.group != null && (loginInfo.group.equals("home") || loginInfo.group.equals("switch"))) {
                    controller.openPageByName(loginInfo.group);
                } else {
                    controller.openPageByName("security_email");
                }
                AnalyticsTracker.getInstance().logViewClicked(backButton.getContext(), "return");
            }
        });

        if (TextUtils.isEmpty(pageData.group)) {
            backButton.setVisibility(View.GONE);
        }

        TextView title = (TextView) view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        // The title starts as loginInfo's text; type 141 replaces it further down with a fixed
        // string.
        title.setText(loginInfo.text);
        TextView tips = (TextView) view.findViewById(R.id.netease_mpay_oversea__tips);

        emailInput = (EditText) view.findViewById(R.id.netease_mpay_oversea__mail_input);
        inputFields.add(emailInput);
        StringBuilder b = new StringBuilder();
        // Only one case runs, so the shared builder b starts empty in each. Types with no case
        // here, such as 112, keep the layout's own hint and tips.
        switch (pageData.type) {
            case 101: {
                emailInput.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_setting_hint));
                tips.setText(b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_setting_tips))
                        .append("\n")
                        .append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_promise)).toString());
                break;
            }
            case 113: {
                emailInput.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_new_hint));
                tips.setText(b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_setting_tips))
                        .append("\n")
                        .append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_promise)).toString());
                break;
            }
            case 111: {
                emailInput.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                tips.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_edit_email_tips));
                break;
            }
            case 121: {
                emailInput.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                // A login limit of exactly 0 gets the plain retrieving tips, and any other value
                // gets the with_bind variant.
                if (SdkContext.getPolicy().getLoginLimit() == 0) {
                    b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_tips));
                } else {
                    b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_with_bind_tips));
                }
                tips.setText(b.toString());
                break;
            }
            case 131: {
                emailInput.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                tips.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_unbind_email_tips));
                break;
            }
            case 141: {
                emailInput.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                title.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__set_security_verify));
                tips.setText(b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_set_email_hint)).toString());
                break;
            }
            // The tips for type 142 depend on two things: whether the mode is BIND_FOR_UNBIND, and
            // whether the login offers NT_PASSPORT while passportBound is false. For example,
            // unbind mode with NT_PASSPORT available and no passport bound shows the unbind
            // passport hint.
            case 142:
                emailInput.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__lvu_input_email_hint));
                if (LoginScene.BIND_FOR_UNBIND == loginData.mode) {
                    if (accountInfo != null && accountInfo.availableTypes.contains(LoginType.NT_PASSPORT) && !passportBound) {
                        b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_unbind_input_passport_hint));
                    } else {
                        b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_unbind_input_email_hint));
                    }
                } else {
                    if (accountInfo != null && accountInfo.availableTypes.contains(LoginType.NT_PASSPORT) && !passportBound) {
                        b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__inherit_verify_passport));
                    } else {
                        b.append(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__inherit_verify_email));
                    }
                }
                tips.setText(b.toString());
                break;
        }

        final TextView deleteButton = (TextView) view.findViewById(R.id.netease_mpay_oversea__email_delete);
        // Hidden at the start. The text watcher shows it only while the field holds text, and
        // clicking it empties the field, which hides it again.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                emailInput.setText("");
            }
        });

        final Button button = (Button) view.findViewById(R.id.netease_mpay_oversea__positive_button);
        button.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The input is trimmed before any checks, so an address made only of spaces counts
                // as empty.
                String email = emailInput.getText().toString().trim();

                // Empty input shows the field's own hint as a toast. The click is still logged as
                // "next" before returning, just as on the other paths.
                if (TextUtils.isEmpty(email)) {
                    DialogHelper.DialogBuilder.createToast(activity, emailInput.getHint().toString())
                            .show();
                    AnalyticsTracker.getInstance().logViewClicked(button.getContext(), "next");
                    return;
                }

                if (!CommonUtils.isValidEmail(email)) {
                    DialogHelper.DialogBuilder.createToast(activity, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error))
                            .show();
                } else {
                    // The validated address replaces loginData so the request methods can read it
                    // as loginName; the mode and callback are carried over unchanged.
                    loginData = new TransmissionData.LoginData(loginData.mode, email, loginData.getCallback());
                    // The session opened here is closed by whichever request callback fires, or by
                    // the default switch branch when the type sends nothing.
                    SessionManager3.getInstance().getSession(activity);
                    // Type 142 with NT_PASSPORT available uses requestSetEmail when a passport is
                    // bound and requestBindEmail when it is not; every other case uses
                    // requestSetEmail. For example, type 142 with NT_PASSPORT available and
                    // passportBound false sends a SwitchAccountRequest.
                    if (accountInfo != null && accountInfo.availableTypes.contains(LoginType.NT_PASSPORT) && pageData.type == 142) {
                        if (passportBound) {
                            requestSetEmail();
                        } else {
                            requestBindEmail();
                        }
                    } else {
                        requestSetEmail();
                    }
                }
                AnalyticsTracker.getInstance().logViewClicked(button.getContext(), "next");
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable counts as empty text, which hides the delete button.
                updateDeleteVisibility(s == null ? "" : s.toString());
            }

            private void updateDeleteVisibility(String code) {
                if (!TextUtils.isEmpty(code)) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });
        AnalyticsTracker.getInstance().trackViewClicked2(emailInput, "enter_email");
        return view;
    }
}
