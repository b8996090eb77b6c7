/*
 * Handles the password-setting step of an email account flow. The page shows two password fields,
 * each with a clear icon that appears only while its field has text. The next button validates the
 * pair and then runs AccountLoginTask5 with the password and the session's extra info. On success
 * the credentials are stored on the TransferSession and the flow moves to a result page; on
 * failure the error is handled in place. loginInfo is cast to TransferSession throughout, so the
 * page needs that session type.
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

/**
 * 用于邮箱设置密码页面
 */
public class EmailPasswordPage extends BasePage {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_password_new, container, false);

        TextView backView = (TextView) contentView.findViewById(R.id.netease_mpay_oversea__back);
        backView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                // Back asks the controller to refresh the current page instead of leaving the
                // flow.
                controller.refreshPage();
            }
        });
        TextView cancel = (TextView) contentView.findViewById(R.id.netease_mpay_oversea__close);
        cancel.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                // Close opens the page named by the session's game id and then tells the session
                // callback the flow was cancelled.
                controller.openPageByName(((TransferSession) loginInfo).getGameId());
                ((TransferSession) loginInfo).getCallback().onCancel();
            }
        });
        TextView pageTitle = (TextView) contentView.findViewById(R.id.netease_mpay_oversea__title);
        pageTitle.setText(pageData.text);

        final EditText passwordField = (EditText) contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_password_first);
        // Adding the field to inputFields makes it part of the page's tracked input list.
        inputFields.add(passwordField);
        final ImageView deletePasswordView = (ImageView) contentView.findViewById(R.id.netease_mpay_oversea__password_delete);
        deletePasswordView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                passwordField.setText("");
            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has at least one character.
                if (s.length() > 0) {
                    deletePasswordView.setVisibility(View.VISIBLE);
                } else {
                    deletePasswordView.setVisibility(View.GONE);
                }
            }
        });
        // Hidden at first because the field starts empty and afterTextChanged has not run yet.
        deletePasswordView.setVisibility(View.GONE);

        final EditText secondPasswordField = (EditText) contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_password_second);
        inputFields.add(secondPasswordField);
        final ImageView deleteSecondPasswordView = (ImageView) contentView.findViewById(R.id.netease_mpay_oversea__password_second_delete);
        deleteSecondPasswordView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                secondPasswordField.setText("");
            }
        });
        deleteSecondPasswordView.setVisibility(View.GONE);
        secondPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteSecondPasswordView.setVisibility(View.VISIBLE);
                } else {
                    deleteSecondPasswordView.setVisibility(View.GONE);
                }
            }
        });

        Button nextBtn = (Button) contentView.findViewById(R.id.netease_mpay_oversea__positive_button);
        nextBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                // Both values are trimmed first, so leading or trailing spaces never count toward
                // length or matching.
                String password = passwordField.getText().toString().trim();
                String secondPassword = secondPasswordField.getText().toString().trim();
                // Checks run in a fixed order, and the first failure shows its message and stops:
                // both fields non-empty, only printable ASCII, first password 6 to 16 characters,
                // then both equal. For example "abc12" is rejected for length and "abcdef" passes.
                // Only the first password's length is checked, but the equality check makes the
                // second match it.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(secondPassword)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__set_password));
                    return;
                }
                if (!TextHelper.isAsciiPrintable(password) || !TextHelper.isAsciiPrintable(secondPassword)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }
                if (password.length() < 6 || password.length() > 16) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                }
                if (!password.equals(secondPassword)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_password_error));
                    return;
                }
                confirmPassword(password);
            }
        });
        return contentView;
    }

    private void confirmPassword(String password) {
        registerWithPassword(password);
    }

    private void registerWithPassword(final String password) {
        // A session is opened before the task starts, and both callbacks below close it.
        SessionManager3.getInstance().getSession(activity);

        AccountLoginTask5 emailTask = new AccountLoginTask5(activity,
                password, ((TransferSession) loginInfo).getExtraInfo(), loginData.mode, new ResultCallback2<TokenData>() {
            @Override
            public void onSuccess(TokenData tokenData) {
                SessionManager3.getInstance().closeSession();
                // The session's getAccessToken() value is stored with the new password through
                // setCredentials before the result page is built.
                String email = ((TransferSession) loginInfo).getAccessToken();
                ((TransferSession) loginInfo).setCredentials(email, password);
                controller.navigate(EmailPageFactory.buildResultPage(activity, pageData.key,
                        ((TransferSession) loginInfo).getGameId(), loginData, ((TransferSession) loginInfo)));
            }

            @Override
            public void onFailed(int statusCode, AlertInfo alertInfo) {
                SessionManager3.getInstance().closeSession();
                handleError(alertInfo);
            }
        });
        // useNormalMode is applied before startLogin, so the task runs in that mode.
        emailTask.useNormalMode().startLogin();
    }

    @Override
    public String getTitle() {
        // No title is provided for this page.
        return null;
    }
}
