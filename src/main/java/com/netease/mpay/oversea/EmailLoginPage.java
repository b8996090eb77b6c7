/*
 * Builds the email sign-in page: onCreateView inflates the form and wires its controls, and the
 * login button checks the trimmed email and password before postEmailLogin sends them through
 * pendingTask. Each text field has a clear icon that is visible only while the field holds text. A
 * toggle shows or masks the password, and two links lead to registration and password reset. The
 * back label, the close label and the system back key all run handleBack, which navigates away and
 * reports a failure to the session callback. The outcome of a login comes back as events through
 * accept, and several steps cast loginInfo to TransferSession, so the page expects a session of
 * that type.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.widget.DialogHelper;

/**
 * Page state such as controller, activity, loginInfo, loginData, pendingTask, inputFields and
 * paused is inherited from BasePage and is shared by every handler below.
 */
public class EmailLoginPage extends BasePage {

    /**
     * Wraps the checked credentials in a LoginParams2 tagged LoginType.NT_EMAIL and hands them to
     * pendingTask; nothing is returned here, and the result is not awaited.
     */
    private void postEmailLogin(String hydraId, String hydraPassWord) {
        Logger3.logDebug("Event: sent ApiResultEvent");
        pendingTask.send(new LoginParams2(hydraId, hydraPassWord, LoginType.NT_EMAIL));
    }

    /**
     * An empty gameId or the literal "single_login" leads to the single-login flow built from
     * loginData; any other value is opened as a page name. After navigating, the session callback
     * always gets onFailed with code 10006, so leaving this page by back or close counts as a
     * failed email login for the caller.
     */
    private void handleBack() {
        String gameId = ((TransferSession) loginInfo).getGameId();
        if (TextUtils.isEmpty(gameId) || gameId.equals("single_login")) {
            controller.navigate(LoginRequestFactory.createSingleLogin(loginData));
        } else {
            controller.openPageByName(gameId);
        }
        // The localized email-account label is inserted into the connect-error template, and that
        // formatted text is the failure message passed to the callback.
        String emailAccount = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_account);
        String tips = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__login_connect_err, emailAccount);
        ((TransferSession) loginInfo).getCallback().onFailed(10006, tips);
    }

    /**
     * Opens registration with the current activity, loginData and the session cast to
     * TransferSession; the locals only copy fields before the call.
     */
    private void navigateToRegister() {
        PageNavigator controller = this.controller;
        Activity activity = this.activity;
        Entrance f = loginInfo;
        controller.navigate(EmailPageFactory.buildRegisterPage(activity, loginData, (TransferSession) f));
    }

    /**
     * Passes the session's key, game id, login type and callback one by one rather than the
     * session object, so the reset page receives the same callback this page reports to.
     */
    private void navigateToPasswordReset() {
        PageNavigator controller = this.controller;
        Activity activity = this.activity;
        Entrance f = loginInfo;
        controller.navigate(EmailPageFactory.buildPasswordResetPage(activity, f.key, ((TransferSession) f).getGameId(), ((TransferSession) f).getLoginType(), loginData, ((TransferSession) f).getCallback()));
    }

    /**
     * Returns true to mark the back press as handled here, after handleBack has navigated and
     * notified the callback.
     */
    @Override
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    /**
     * Returns no title text; onCreateView fills the title view from loginInfo.text instead.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the view is returned to the caller rather than
        // added to container here.
        View view = layoutInflater.inflate(R.layout.netease_mpay_oversea__hydra_email_login, container, false);
        TextView backLabel = view.findViewById(R.id.netease_mpay_oversea__back);
        // The back and close labels both behave exactly like the system back key.
        backLabel.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                handleBack();
            }
        });

        TextView closeLabel = view.findViewById(R.id.netease_mpay_oversea__close);
        closeLabel.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                handleBack();
            }
        });

        TextView title = view.findViewById(R.id.netease_mpay_oversea__title);
        title.setText(loginInfo.text);

        view.requestFocus();

        final EditText hydraID = view.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        inputFields.add(hydraID);

        final ImageView emailDelete = view.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDelete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                hydraID.setText("");
            }
        });
        // The clear icon starts hidden, and the watcher below shows it only while the email field
        // has at least one character, so clearing through the icon also hides it again.
        emailDelete.setVisibility(View.GONE);
        hydraID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    emailDelete.setVisibility(View.VISIBLE);
                } else {
                    emailDelete.setVisibility(View.GONE);
                }
            }
        });

        final EditText hydraPassword = view.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text);
        inputFields.add(hydraPassword);

        final ImageView passwordDelete = view.findViewById(R.id.netease_mpay_oversea__password_delete);
        passwordDelete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                hydraPassword.setText("");
            }
        });
        // Same rule for the password field: the clear icon is shown only for a non-empty password.
        passwordDelete.setVisibility(View.GONE);

        hydraPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    passwordDelete.setVisibility(View.VISIBLE);
                } else {
                    passwordDelete.setVisibility(View.GONE);
                }
            }
        });

        ToggleButton passwordEye = view.findViewById(R.id.netease_mpay_oversea__password_eye);
        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text and unchecked masks it; changing the
                // transformation method can move the cursor, so the selection is put back at the
                // end of the text.
                hydraPassword.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                hydraPassword.setSelection(hydraPassword.getText().length());
            }
        });

        Button login = view.findViewById(R.id.netease_mpay_oversea__positive_button);
        login.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Both values are trimmed before any check, so a password made only of spaces
                // counts as empty and surrounding spaces are never sent.
                String hydraId = hydraID.getText().toString().trim();
                String hydraPassWord = hydraPassword.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast: empty email, empty password, email format, printable ASCII password, then
                // password length.
                if (TextUtils.isEmpty(hydraId)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }
                if (TextUtils.isEmpty(hydraPassWord)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_email_password_tips));
                    return;
                }
                // 校验email格式是否符合要求
                if (!CommonUtils.isValidEmail(hydraId)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }
                // 密码限制为字符
                if (!TextHelper.isAsciiPrintable(hydraPassWord)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }
                // Length is counted after trimming: 5 characters fail, 6 through 16 pass, and 17
                // fail.
                if (hydraPassWord.length() < 6 || hydraPassWord.length() > 16) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                }
                // Credentials are sent only when loginInfo is a TransferSession; for any other
                // type a valid form leads to no action.
                if (loginInfo instanceof TransferSession) {
                    postEmailLogin(hydraId, hydraPassWord);
                }
            }
        });

        TextView hydraRegister = view.findViewById(R.id.netease_mpay_oversea__hydra_email_register);
        hydraRegister.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // When the policy requires an upgrade, registration is blocked, and a
                // single-button dialog with the upgrade hint is shown instead, with no listener
                // attached to its button.
                if (SdkContext.getPolicy().isUpgradeRequired()) {
                    //确定
                    final String confirm = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    final String msg = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__email_upgrade_passport_hint);
                    DialogHelper.DialogBuilder.createSingleButtonDialog(activity, msg, confirm, null).show();
                    return;
                }

                navigateToRegister();
            }
        });

        TextView hydraPasswordReset = view.findViewById(R.id.netease_mpay_oversea__hydra_email_password_reset);
        hydraPasswordReset.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                navigateToPasswordReset();
            }
        });

        return view;
    }

    /**
     * Returns false at once unless the page is paused. A failed LoginEventError shows its error
     * message as a toast and returns true, even when reading the error throws, because that
     * exception is swallowed. A successful one opens the game page unless the policy skips that
     * step, but it still returns false, as do all other event types.
     */
    @Override
    public boolean accept(SecurityVerifyCallback securityVerifiedCallback, JsonModel event) {
        if (!paused) return false;
        if (event instanceof LoginEventError) {
            if (!((LoginEventError) event).isSuccess()) {
                try {
                    AlertInfo errorInfo = ((LoginEventError) event).getError();
                    Logger3.logDebug("Event:onReceive: toast:" + errorInfo.message);
                    showToast(errorInfo.message);
                } catch (Exception e) {
                    // 不做处理
                }
                return true;
            } else {
                if (!SdkContext.getPolicy().skipReturnToGamePage())
                    controller.openPageByName(((TransferSession) loginInfo).getGameId());
            }
        }
        return false;
    }
}
