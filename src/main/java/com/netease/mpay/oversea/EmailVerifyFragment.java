/*
 * Shows the page where the user enters a code mailed to them, for password reset, registration,
 * binding or login; the flow is chosen from the page group and login mode. A 60-second countdown
 * locks the resend link. Resending goes through AccountLoginTask2 and submitting goes through
 * ExchangeTask. Each network call opens a session manager session first and closes it in both
 * callbacks. On success, reset continues to a new-password page, and the other flows return the
 * email and stored secret through the session callback.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.os.CountDownTimer;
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

public class EmailVerifyFragment extends BasePage {

    private TextView resendButton;
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isRegister shows the email unmasked, isReset picks the reset-mode send and verify
        // requests, and isBind chooses the confirm button text.
        final boolean isReset = pageData.group.equals("hydra_email_password_reset");
        final boolean isBind = LoginScene.isBindScene(loginData.mode);
        final boolean isRegister = pageData.group.equals("hydra_email_register");
        View view = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_verify, container, false);
        TextView backButton = view.findViewById(R.id.netease_mpay_oversea__back);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Back goes through refreshPage without reporting cancellation, unlike the close
                // button.
                controller.refreshPage();
            }
        });
        backButton.setVisibility(View.VISIBLE);
        TextView closeButton = view.findViewById(R.id.netease_mpay_oversea__close);
        closeButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Close leaves via the page named by the game id and then reports cancellation to
                // the session callback.
                controller.openPageByName(((TransferSession) loginInfo).getGameId());
                ((TransferSession) loginInfo).getCallback().onCancel();
            }
        });
        TextView title = view.findViewById(R.id.netease_mpay_oversea__title);
        title.setText(pageData.text);
        TextView tipText = view.findViewById(R.id.netease_mpay_oversea__hydra_email_verify_message);
        // The TransferSession's access token field is read as the email address used throughout
        // this page.
        final String email = ((TransferSession) loginInfo).getAccessToken();
        String maskedEmail = isRegister ? email : CommonUtils.maskEmail(email);
        String str = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__safe_mail_send_code_tips, maskedEmail);
        int tipColor = activity.getResources().getColor(R.color.netease_mpay_oversea__login_popup_text_highlight);
        try {
            // Highlights the shown email inside the tip; if that throws, the plain tip text is
            // used instead.
            tipText.setText(TextHelper.colorizeSpans(str, new int[]{tipColor}, new String[]{maskedEmail}));
        } catch (Exception e) {
            e.printStackTrace();
            tipText.setText(str);
        }

        final EditText codeInput = (EditText) view.findViewById(R.id.netease_mpay_oversea__hydra_email_code);
        inputFields.add(codeInput);
        final ImageView deleteButton = (ImageView) view.findViewById(R.id.netease_mpay_oversea__email_delete);
        deleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                codeInput.setText("");
            }
        });
        deleteButton.setVisibility(View.GONE);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });

        resendButton = (TextView) view.findViewById(R.id.netease_mpay_oversea__code_retry);
        resendButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                resendCode(isReset, email);
            }
        });
        // Starts the lock when the view is built, so resend is possible only after the first full
        // countdown.
        startCountdown();

        Button mailVerifyButton = (Button) view.findViewById(R.id.netease_mpay_oversea__positive_button);
        if (isBind) {
            mailVerifyButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_verify_bind));
        } else if (isReset) {
            mailVerifyButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__verify_email));
        } else {
            mailVerifyButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_verify_login));
        }
        mailVerifyButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                String code = codeInput.getText().toString().trim();
                // Codes are trimmed and must be 1 to 16 characters long; anything else shows a
                // format toast and sends nothing.
                if (TextUtils.isEmpty(code) || code.length() > 16) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_code_format_error));
                } else {
                    verifyAndContinue(email, code, isBind, isReset);
                }
            }
        });
        return view;
    }

    /**
     * Resending reuses sendEmailCode, where the boolean picks reset versus signup mode.
     */
    private void resendCode(boolean mode, String email) {
        sendEmailCode(mode, email);
    }

    private void startCountdown() {
        // Disabled while counting, so the resend listener cannot fire until onFinish enables the
        // link again.
        if (resendButton != null) {
            resendButton.setEnabled(false);
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time: 59999 ms shows as 59s, and 999 ms as
                // 0s.
                final String seconds = millisUntilFinished / 1000 + "s";
                if (resendButton != null) {
                    resendButton.setTextColor(activity.getResources().getColor(
                            R.color.netease_mpay_oversea__login_email_inputbox_countdown));
                    resendButton.setText(seconds);
                }
            }

            @Override
            public void onFinish() {
                if (resendButton != null) {
                    // Clears the page data's countingDown flag when the time runs out.
                    pageData.countingDown = false;
                    resendButton.setEnabled(true);
                    resendButton.setTextColor(activity.getResources().getColor(
                            R.color.netease_mpay_oversea__login_popup_edit));
                    resendButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__resend));
                }
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            // Stops the ticks after a successful verify so the timer no longer updates the page.
            countDownTimer.cancel();
            pageData.countingDown = false;
        }
    }

    @Override
    public boolean onBackPressed() {
        controller.refreshPage();
        // Back always refreshes the page but reports cancellation only when the page has no group.
        if (TextUtils.isEmpty(pageData.group)) {
            ((TransferSession) loginInfo).getCallback().onCancel();
        }
        return true;
    }

    private void sendEmailCode(boolean isReset, String email) {

        if (isReset) {
            // The session opened here is closed in both the success and failure callbacks.
            SessionManager3.getInstance().getSession(activity);
            // Reset passes true with password reset mode; the other branch passes false with
            // signup mode for the same address.
            new AccountLoginTask2(activity, email, loginData.mode, true, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData result) {
                    SessionManager3.getInstance().closeSession();
                    // A successful send restarts the 60-second lock.
                    startCountdown();
                }

                @Override
                public void onFailed(int errorCode, AlertInfo alert) {
                    SessionManager3.getInstance().closeSession();
                    handleError(alert);
                }
            }).usePasswordResetMode().execute();
        } else {
            SessionManager3.getInstance().getSession(activity);
            new AccountLoginTask2(activity, email, loginData.mode, false, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData result) {
                    SessionManager3.getInstance().closeSession();
                    startCountdown();
                }

                @Override
                public void onFailed(int errorCode, AlertInfo alert) {
                    SessionManager3.getInstance().closeSession();
                    handleError(alert);
                }
            }).useSignupMode().execute();
        }
    }

    /**
     * Delegates to submitVerifyCode with the email, code and reset flag.
     */
    private void verifyAndContinue(String email, String code, boolean isBind, boolean isReset) {
        submitVerifyCode(email, code, isReset);
    }

    private void submitVerifyCode(final String email, String code, boolean isReset) {
        if (isReset) {
            SessionManager3.getInstance().getSession(activity);
            // ExchangeTask checks the code. In reset mode the returned token is stored as the
            // session's extra info before the new-password page is built from that session.
            new ExchangeTask(activity, email, code, loginData.mode, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData result) {
                    SessionManager3.getInstance().closeSession();
                    cancelCountdown();
                    ((TransferSession) loginInfo).setExtraInfo(result.token);
                    LoginResult3 data = EmailPageFactory.buildNewPasswordPage(activity, pageData.key, ((TransferSession) loginInfo).getGameId(), loginData, (TransferSession) loginInfo);
                    controller.navigate(data);
                }

                @Override
                public void onFailed(int errorCode, AlertInfo alert) {
                    SessionManager3.getInstance().closeSession();
                    handleError(alert);
                }
            }).useDefaultMode().execute();
        } else {
            SessionManager3.getInstance().getSession(activity);
            // The secret is read before the request and used both as its ticket and, on success,
            // as the value passed to the callback with the email.
            final String token = ((TransferSession) loginInfo).getAccessSecret();
            new ExchangeTask(activity, email, code, loginData.mode, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData result) {
                    SessionManager3.getInstance().closeSession();
                    cancelCountdown();
                    // Returns to the page named by the game id before reporting success.
                    controller.openPageByName(((TransferSession) loginInfo).getGameId());
                    ((TransferSession) loginInfo).getCallback().onSuccess(email, token, null);
                }

                @Override
                public void onFailed(int errorCode, AlertInfo alert) {
                    SessionManager3.getInstance().closeSession();
                    handleError(alert);
                }
            }).withTicket(token).execute();
        }
    }

    @Override
    public String getTitle() {
        return null;
    }
}
