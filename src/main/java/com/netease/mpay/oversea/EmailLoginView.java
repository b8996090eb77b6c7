/*
 * Email and password login page. It checks the input on the device, stores the credentials on the
 * transfer session and sends an NT_EMAIL login through the pending task. It also links to
 * registration and password reset pages built from the same session and login data. Results come
 * back through accept, which toasts an error or opens the game page. Leaving the page returns to
 * the single-login page or the named game page and always reports failure code 10006 to the
 * session callback.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.widget.DialogHelper;

public class EmailLoginView extends BasePage {

    /**
     * Navigation happens before the failure callback, so the callback runs after the page switch
     * has been requested. The message is the connect-error text formatted with the email account
     * name.
     */
    private void goBack() {
        String gameId = ((TransferSession)loginInfo).getGameId();
        // An empty game id falls back to the single-login page built from the current login data.
        if (TextUtils.isEmpty(gameId)) {
            controller.navigate(LoginRequestFactory.createSingleLogin(loginData));
        } else {
            controller.openPageByName(gameId);
        }

        final String target = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_account);
        String message = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__login_connect_err, target);
        ((TransferSession) loginInfo).getCallback().onFailed(10006, message);
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        // Returning true consumes the back press, so the host does not also handle it.
        return true;
    }

    private void loginEmail(final String username, final String password) {
        startEmailLogin(username, password);
    }

    private void startEmailLogin(String username, String password) {
        pendingTask.send(new LoginParams2(username, password, LoginType.NT_EMAIL));
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pan mode moves the window instead of resizing it when the keyboard opens, and the
        // keyboard stays hidden when the page is first shown.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View result = inflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email, container, false);

        ImageView back = result.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        back.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                goBack();
            }
        });
        // The page data decides whether the back arrow is shown; onBackPressed still calls goBack
        // either way.
        back.setVisibility(pageData.isBackHidden() ? View.GONE : View.VISIBLE);

        final TextView title = result.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(loginInfo.text);

        final EditText emailInput = result.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // The input fields are registered with the base page, which can then handle them together.
        inputFields.add(emailInput);

        final ImageView emailDelete = result.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDelete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                emailInput.setText("");
            }
        });
        // The clear icon starts hidden and the text watcher below shows it only while the field
        // has text.
        emailDelete.setVisibility(View.GONE);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    emailDelete.setVisibility(View.VISIBLE);
                } else {
                    emailDelete.setVisibility(View.GONE);
                }
            }
        });

        final EditText passwordInput = result.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text);
        inputFields.add(passwordInput);
        final ImageView pwdDelete = result.findViewById(R.id.netease_mpay_oversea__password_delete);
        pwdDelete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                passwordInput.setText("");
            }
        });
        pwdDelete.setVisibility(View.GONE);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pwdDelete.setVisibility(View.VISIBLE);
                } else {
                    pwdDelete.setVisibility(View.GONE);
                }
            }
        });

        ToggleButton pwdEye = result.findViewById(R.id.netease_mpay_oversea__password_eye);
        pwdEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Checked shows the password as plain text and unchecked masks it. The cursor is
                // then put back at the end of the text.
                passwordInput.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        Button confirm = result.findViewById(R.id.netease_mpay_oversea__positive_button);
        confirm.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Both values are trimmed before any check, so "  abcdef  " passes the length rule
                // as 6 characters.
                String account = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure with one toast: empty
                // email, empty password, email format, non-printable ASCII in the password, then
                // length.
                if (TextUtils.isEmpty(account)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_email_password_tips));
                    return;
                }
                if (!CommonUtils.isValidEmail(account)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }
                if (!TextHelper.isAsciiPrintable(password)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }
                // The allowed password length is 6 to 16 inclusive: "abc12" (5) and a 17-character
                // password are both rejected.
                if (password.length() < 6 || password.length() > 16) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                }
                // If the login info is not a TransferSession, input that passed every check is
                // dropped without a message.
                if (loginInfo instanceof TransferSession) {
                    ((TransferSession)loginInfo).setCredentials(account, password);
                    loginEmail(account, password);
                }
            }
        });

        final TextView register = result.findViewById(R.id.netease_mpay_oversea__hydra_email_register);
        register.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {

                // When the policy requires an upgrade, a single-button notice with no callback
                // appears and registration is not opened.
                if (SdkContext.getPolicy().isUpgradeRequired()) {
                    String button = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    String message = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__email_upgrade_passport_hint);
                    DialogHelper.DialogBuilder.createSingleButtonDialog(activity, message, button, null).show();
                } else {
                    controller.navigate(EmailPageFactory.buildRegisterPage(activity, loginData, (TransferSession)loginInfo));
                }
            }
        });
        final TextView passwordReset = result.findViewById(R.id.netease_mpay_oversea__hydra_email_password_reset);
        passwordReset.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The reset page gets the same key, game id, login type, login data and callback
                // as this page, so its result goes to the same caller.
                controller.navigate(EmailPageFactory.buildPasswordResetPage(activity, loginInfo.key, ((TransferSession)loginInfo).getGameId(),
                        ((TransferSession)loginInfo).getLoginType(), loginData, ((TransferSession) loginInfo).getCallback()));
            }
        });

        return result;
    }

    @Override
    public boolean accept(SecurityVerifyCallback callback, JsonModel event) {
        // A paused page ignores events and returns false, so they are not consumed here.
        if (paused) {
            return false;
        }

        if (event instanceof LoginEventError) {

            LoginEventError error = (LoginEventError) event;
            // A failed result is shown as a toast and consumed by returning true. A successful one
            // opens the game page but still returns false.
            if (!error.isSuccess()) {
                showToast(error.getError().message);
                return true;
            } else {
                controller.openPageByName(((TransferSession)loginInfo).getGameId());
            }

        }

        return false;
    }
}
