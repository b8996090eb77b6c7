/*
 * Shows an email entry screen, checks the typed address and starts an AccountLoginTask2 for it,
 * then moves to a new-password page when the task succeeds. A valid address is saved under the
 * stored key "account" and written into the TransferSession held as loginInfo. Both the click
 * handler and the success callback cast loginInfo to TransferSession, so it must be one. Each task
 * run is wrapped in a SessionManager3 session that is opened before the task and closed in either
 * callback. Back actions refresh the page instead of leaving it.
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

public class EmailPasswordFragment2 extends BasePage {

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Runs the login task in one of two ways, chosen by LoginScene.usesCurrentUser for the current
     * mode: with the current login's uid and token attached, or in password reset mode. In the
     * first way, when there is no current login, the method returns without starting any task.
     */
    private void performEmailLogin(final String account) {
        if (LoginScene.usesCurrentUser(loginData.mode)) {
            LoginUser user = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
            if (user == null) {
                return;
            }
            // The session is opened before the task and closed in both callbacks, so a failed
            // login ends the session too.
            SessionManager3.getInstance().getSession(activity);
            new AccountLoginTask2(activity, account, loginData.mode, true, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData result) {
                    SessionManager3.getInstance().closeSession();
                    // The next page gets the same page key, plus the game id of the session that
                    // the click handler filled in.
                    controller.showPage(EmailPageFactory.buildNewPasswordPage(activity, pageData.key, ((TransferSession) loginInfo).getGameId(), loginData, (TransferSession) loginInfo));
                }

                @Override
                public void onFailed(int resultCode, AlertInfo errInfo) {
                    SessionManager3.getInstance().closeSession();
                    handleError(errInfo);
                }
            }).setAccount(user.uid, user.token).execute();
        } else {
            SessionManager3.getInstance().getSession(activity);
            new AccountLoginTask2(activity, account, loginData.mode, true, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData result) {
                    SessionManager3.getInstance().closeSession();
                    controller.showPage(EmailPageFactory.buildNewPasswordPage(activity, pageData.key, ((TransferSession) loginInfo).getGameId(), loginData, (TransferSession) loginInfo));
                }

                @Override
                public void onFailed(int resultCode, AlertInfo errInfo) {
                    SessionManager3.getInstance().closeSession();
                    handleError(errInfo);
                }
            }).usePasswordResetMode().execute();
        }
    }

    /**
     * Only forwards to performEmailLogin; the address has already been checked and stored by the
     * click handler.
     */
    private void loginWithEmail(final String email) {
        performEmailLogin(email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email_password,
                container, false);
        final ImageView back = (ImageView) contentView
                .findViewById(R.id.netease_mpay_oversea__title_bar_back);
        back.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The back icon does the same as onBackPressed: it asks the controller to refresh
                // the page.
                controller.refreshPage();
            }
        });
        back.setVisibility(pageData.isBackHidden() ? View.GONE : View.VISIBLE);

        TextView titleTextView = (TextView) contentView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        titleTextView.setText(pageData.text);

        final EditText emailEdit = (EditText) contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // Prefills the address saved on an earlier submit. The watcher is added only later, so a
        // prefilled text leaves the clear icon hidden until the field is edited.
        emailEdit.setText(getStoredString("account"));
        inputFields.add(emailEdit);

        final ImageView clear = (ImageView) contentView.findViewById(R.id.netease_mpay_oversea__email_delete);
        clear.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                emailEdit.setText("");
            }
        });
        clear.setVisibility(View.GONE);
        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the field holds text.
                if (editable.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });

        Button positiveButton = (Button) contentView.findViewById(R.id.netease_mpay_oversea__positive_button);
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {

                String account = emailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }

                // The empty check runs first, so a blank field gets its own message instead of the
                // format error.
                if (!CommonUtils.isValidEmail(account)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }
                // The address is saved before the task runs, so it is prefilled next time even if
                // the login fails. The session's credentials then get the address with a null
                // password.
                putStored("account", account);
                ((TransferSession) loginInfo).setCredentials(account, null);
                loginWithEmail(account);
            }
        });


        return contentView;
    }


    @Override
    public boolean onBackPressed() {
        // Returns true, so the press counts as handled here.
        controller.refreshPage();
        return true;
    }
}
