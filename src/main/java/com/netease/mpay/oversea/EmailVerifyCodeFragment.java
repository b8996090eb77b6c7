/*
 * Shows the email verification-code page: it masks and highlights the address, runs a 60-second
 * resend countdown, and on submit checks the typed code through one of three request paths chosen
 * by the login scene and the page group. onCreateView starts the countdown at once and wires the
 * resend button to sendVerifyCode, which restarts the countdown only after the server accepts a
 * new send. verifyCode then opens a new-password page, binds the email through
 * submitEmailPassword, or hands the token and secret to the session's callback. Each network path
 * opens the shared SessionManager3 session before starting its task, and the result callbacks
 * close it again; on the bind path the close happens in submitEmailPassword's own callbacks.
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

import java.util.ArrayList;

/**
 * 邮箱验证码输入页
 */
public class EmailVerifyCodeFragment extends BasePage {

    /**
     * Shared with the countdown timer's callbacks, which check it for null before touching it; it
     * is assigned in onCreateView.
     */
    private TextView resendButton;
    /**
     * Holds the most recent timer from startCountdown; it stays null until the first start, and
     * cancelCountdown checks for that.
     */
    private CountDownTimer countDownTimer;

    /**
     * Binds the email to the current logged-in user by running a LoginTask in the BIND_USER scene
     * with email and password parameters taken from its two arguments. verifyCode calls it with
     * the session's access token and access secret. It expects the session opened in verifyCode to
     * still be open, because each callback here closes it.
     */
    private void submitEmailPassword(String accessToken, String securityCode) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("email", accessToken));
        params.add(new NamedValue("password", securityCode));

        // The current user's uid and token identify the account to bind to, so this path needs a
        // current login to exist.
        LoginUser loginUser = new ServiceFactory(activity, appKey).getLoginService().getCurrentLogin();
        new LoginTask(activity, appKey, LoginRequestParams.create(LoginType.NT_EMAIL, null, loginUser.uid, loginUser.token, loginUser.uid, true, LoginScene.BIND_USER, params), false, new ResultCallback4() {
            @Override
            public void onSuccess4(String oldGuest, AccountInfo3 usr, boolean hasPendingBind) {
                // On success the session is closed, the policy is marked accepted and the flow
                // moves to the result page built from the same TransferSession.
                SessionManager3.getInstance().closeSession();
                SdkContext.getPolicy().setAccepted(true);
                controller.navigate(EmailPageFactory.buildResultPage(activity, ((TransferSession) loginInfo).getGameId(), ((TransferSession) loginInfo).getGameId(), loginData, (TransferSession) loginInfo));
            }

            // Logout, failure and exception outcomes all close the session and send the alert to
            // handleError in the same way.
            @Override
            public void onLogout(AlertInfo errorInfo) {
                SessionManager3.getInstance().closeSession();
                handleError(errorInfo);
            }

            @Override
            public void onFailure(int errorCode, AlertInfo errorInfo) {
                SessionManager3.getInstance().closeSession();
                handleError(errorInfo);
            }

            @Override
            public void onException(AlertInfo errorInfo) {
                SessionManager3.getInstance().closeSession();
                handleError(errorInfo);
            }
        }).start();
    }

    /**
     * Asks the server to send a fresh code and restarts the countdown only on success; a failure
     * goes to handleError and leaves the resend button enabled so the user can try again.
     * BIND_RESET_PWD mode is checked first and sends with the current user's uid and token, then
     * the password-reset page group, and every other case uses verify mode with the fourth
     * argument false.
     */
    private void sendVerifyCode(final String accessToken) {
        if (LoginScene.BIND_RESET_PWD == loginData.mode) {
            LoginUser loginUser = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
            // With no current login this returns silently: no session is opened and the countdown
            // does not restart.
            if (loginUser == null) return;
            SessionManager3.getInstance().getSession(activity);
            new AccountLoginTask2(activity, accessToken, loginData.mode, true, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData data) {
                    SessionManager3.getInstance().closeSession();
                    startCountdown();
                }

                @Override
                public void onFailed(int errorCode, AlertInfo errorInfo) {
                    SessionManager3.getInstance().closeSession();
                    handleError(errorInfo);
                }
            }).setAccount(loginUser.uid, loginUser.token).start();
        } else if (pageData.group.equals("hydra_email_password_reset")) {
            SessionManager3.getInstance().getSession(activity);
            new AccountLoginTask2(activity, accessToken, loginData.mode, true, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData data) {
                    SessionManager3.getInstance().closeSession();
                    startCountdown();
                }

                @Override
                public void onFailed(int errorCode, AlertInfo errorInfo) {
                    SessionManager3.getInstance().closeSession();
                    handleError(errorInfo);
                }
            }).usePasswordResetMode().start();
        } else {
            SessionManager3.getInstance().getSession(activity);
            new AccountLoginTask2(activity, accessToken, loginData.mode, false, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData data) {
                    SessionManager3.getInstance().closeSession();
                    startCountdown();
                }

                @Override
                public void onFailed(int errorCode, AlertInfo errorInfo) {
                    SessionManager3.getInstance().closeSession();
                    handleError(errorInfo);
                }
            }).useVerifyMode().start();
        }
    }

    /**
     * A resend is the same request as any other send; the button stays enabled until the request
     * succeeds and startCountdown disables it.
     */
    private void resendCode(String accessToken) {
        sendVerifyCode(accessToken);
    }

    /**
     * Disables resend and runs a 60 000 ms timer that ticks every 1 000 ms. Each tick writes the
     * remaining seconds in the countdown colour. onFinish re-enables the button, restores the send
     * colour and the resend label, and clears pageData.countingDown.
     */
    private void startCountdown() {
        if (resendButton != null) {
            resendButton.setEnabled(false);
        }

        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59 400 ms left shows as "59s".
                String timeText = millisUntilFinished / 1000 + "s";
                if (resendButton != null) {
                    resendButton.setTextColor(activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_countdown));
                    resendButton.setText(timeText);
                }
            }

            @Override
            public void onFinish() {
                if (resendButton != null) {
                    // The countingDown flag is cleared only while the button exists; if
                    // resendButton is null the flag keeps its value.
                    pageData.countingDown = false;
                    resendButton.setEnabled(true);
                    resendButton.setTextColor(activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_send));
                    resendButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__resend));
                }
            }
        }.start();
    }

    /**
     * Stops the timer after a successful verification so its callbacks stop updating the button.
     * It does nothing if no timer was started, and it does not re-enable resend.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            pageData.countingDown = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger3.logDebug("EmailVerifyCode:[scene]=" + loginData.mode.name() + ",parent:" + pageData.group);
        // These three flags are captured once for this view's listeners: the login scene decides
        // bind, and the page group string decides password reset and register.
        final boolean isBind = LoginScene.isBindScene(loginData.mode);
        final boolean isPasswordReset = pageData.group.equals("hydra_email_password_reset");
        final boolean isRegister = pageData.group.equals("hydra_email_register");

        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email_verify, container, false);

        ImageView backButton = rootView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The title-bar back button behaves like onBackPressed and refreshes the
                // controller's current page.
                controller.refreshPage();
            }
        });
        backButton.setVisibility(pageData.isBackHidden() ? View.GONE : View.VISIBLE);

        TextView titleView = rootView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        // Any bind scene, or BIND_VERIFY_EMAIL mode, gets the account title; every other scene
        // gets the verify-email title.
        if (LoginScene.isBindScene(loginData.mode) || LoginScene.BIND_VERIFY_EMAIL == loginData.mode) {
            titleView.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_account));
        } else {
            titleView.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__verify_email_title));
        }

        TextView messageView = rootView.findViewById(R.id.netease_mpay_oversea__hydra_email_verify_message);
        // The session's access token serves as the email address here; registration shows it in
        // full and other flows show the masked form.
        final String accessToken = ((TransferSession) loginInfo).getAccessToken();
        String maskedEmail = isRegister ? accessToken : CommonUtils.maskEmail(accessToken);

        String message = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__safe_mail_send_code_tips,
                maskedEmail);
        int highlightColor = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_security_email_highlight);
        // Only the masked address is coloured inside the formatted message; if span colouring
        // throws, the plain message is shown so the page still renders.
        try {
            messageView.setText(TextHelper.colorizeSpans(message,
                    new int[]{highlightColor},
                    new String[]{maskedEmail}));
        } catch (Exception e) {
            e.printStackTrace();
            messageView.setText(message);
        }

        final EditText codeInput = rootView.findViewById(R.id.netease_mpay_oversea__hydra_email_code);
        inputFields.add(codeInput);
        final ImageView deleteButton = rootView.findViewById(R.id.netease_mpay_oversea__email_delete);
        deleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                codeInput.setText("");
            }
        });
        // The clear button starts hidden, and the watcher shows it only while the field has text.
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
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });

        resendButton = rootView.findViewById(R.id.netease_mpay_oversea__code_retry);
        // The countdown starts as the view is created, before any send from this page, so resend
        // stays locked for the first 60 seconds.
        resendButton.setEnabled(false);

        resendButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                resendCode(accessToken);
            }
        });

        startCountdown();

        Button positiveButton = rootView.findViewById(R.id.netease_mpay_oversea__positive_button);
        // Bind wins over password reset when choosing the label; all other cases get the login
        // label.
        if (isBind) {
            positiveButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_verify_bind));
        } else if (isPasswordReset) {
            positiveButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__verify_email));
        } else {
            positiveButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_verify_login));
        }
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                String securityCode = codeInput.getText().toString().trim();
                // The input is trimmed and must be 1 to 16 characters long, so "  1234 " becomes
                // "1234" and passes, while an empty or 17-character code shows the format toast
                // and sends nothing.
                if (TextUtils.isEmpty(securityCode) || securityCode.length() > 16) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_code_format_error));
                    return;
                }

                verifyCode(isPasswordReset, accessToken, securityCode, isBind);
            }
        });

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so that the back press counts as handled once the page is refreshed.
        controller.refreshPage();
        return true;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Checks the typed code through ExchangeTask on one of three paths, tested in this order:
     * BIND_RESET_PWD mode with the current user's uid and token, then the password-reset page,
     * then every other case with the session's access secret as the ticket. The first two store
     * the returned token as the session's extra info and open the new-password page. The third
     * either binds through submitEmailPassword or closes the session, opens the game's page and
     * reports success to the session callback.
     */
    private void verifyCode(boolean isPasswordReset, String accessToken, String securityCode, boolean isBind) {
        if (loginData.mode == LoginScene.BIND_RESET_PWD) {
            LoginUser loginUser = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
            // With no current login this returns before opening the session, so the click has no
            // visible effect.
            if (loginUser == null) return;

            SessionManager3.getInstance().getSession(activity);
            new ExchangeTask(activity, accessToken, securityCode, loginData.mode, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData data) {
                    SessionManager3.getInstance().closeSession();
                    // The countdown is stopped before leaving, so its timer no longer updates this
                    // page's button.
                    cancelCountdown();
                    ((TransferSession) loginInfo).setExtraInfo(data.token);
                    // The exchanged token travels to the new-password page inside the
                    // TransferSession as extra info.
                    controller.navigate(EmailPageFactory.buildNewPasswordPage(activity, pageData.key, ((TransferSession) loginInfo).getGameId(), loginData, (TransferSession) loginInfo));
                }

                @Override
                public void onFailed(int errorCode, AlertInfo errorInfo) {
                    SessionManager3.getInstance().closeSession();
                    handleError(errorInfo);
                }
            }).withCredentials(loginUser.uid, loginUser.token).start();
        } else if (isPasswordReset) {
            SessionManager3.getInstance().getSession(activity);
            new ExchangeTask(activity, accessToken, securityCode, loginData.mode, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData data) {
                    SessionManager3.getInstance().closeSession();
                    cancelCountdown();
                    ((TransferSession) loginInfo).setExtraInfo(data.token);
                    controller.navigate(EmailPageFactory.buildNewPasswordPage(activity, pageData.key, ((TransferSession) loginInfo).getGameId(), loginData, (TransferSession) loginInfo));
                }

                @Override
                public void onFailed(int errorCode, AlertInfo errorInfo) {
                    SessionManager3.getInstance().closeSession();
                    handleError(errorInfo);
                }
            }).useDefaultMode().start();
        } else {
            SessionManager3.getInstance().getSession(activity);
            // The access secret is read once and used both as the exchange ticket and as the value
            // passed on after success.
            String security = ((TransferSession) loginInfo).getAccessSecret();
            new ExchangeTask(activity, accessToken, securityCode, loginData.mode, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData data) {
                    // The bind branch leaves the session open and hands off to
                    // submitEmailPassword, whose callbacks close it; neither branch here cancels
                    // the countdown.
                    if (isBind) {
                        submitEmailPassword(accessToken, security);
                    } else {
                        SessionManager3.getInstance().closeSession();
                        // The game's page is opened before the callback receives the token and the
                        // secret, with null as the third argument.
                        controller.openPageByName(((TransferSession) loginInfo).getGameId());
                        ((TransferSession) loginInfo).getCallback().onSuccess(
                                accessToken,
                                security,
                                null
                        );
                    }
                }

                @Override
                public void onFailed(int errorCode, AlertInfo errorInfo) {
                    SessionManager3.getInstance().closeSession();
                    handleError(errorInfo);
                }
            }).withTicket(security).start();
        }
    }

}
