/*
 * Registers a new email account, or binds one to the current user, from an email and password form
 * with an optional policy checkbox. onCreateView wires the views and refills the fields from
 * stored strings. On confirm it validates the input, stores it, sets it on the TransferSession and
 * calls registerAccount, which hands off to loginAfterRegister. That method opens a
 * SessionManager3 session while AccountLoginTask2 runs, closes it in both callbacks, then either
 * navigates to the email account page or handles the error. loginInfo is cast to TransferSession
 * throughout, so the page relies on receiving that session type.
 */
package com.netease.mpay.oversea;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebVerifyPage;
import com.netease.mpay.oversea.widget.DialogHelper;

public class EmailRegisterFragment extends BasePage {

    /**
     * On a first login this returns false without acting, leaving the back press unconsumed.
     * Otherwise it releases the stats token and refreshes the controller, the same steps as the
     * back button, which is hidden in that mode.
     */
    @Override
    public boolean onBackPressed() {
        if (LoginScene.isFirstLogin(loginData.mode)) {
            return false;
        }
        SdkContext.getPolicy().getStats().releaseTokenIfRead();
        controller.refreshPage();
        return true;
    }

    /**
     * Passes straight to loginAfterRegister, where bindMode selects the bind path over the signup
     * path.
     */
    private void registerAccount(String email, String pwd, boolean bindMode) {
        loginAfterRegister(email, pwd, bindMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_register, container, false);
        TextView backView = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__back);
        backView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                SdkContext.getPolicy().getStats().releaseTokenIfRead();
                controller.refreshPage();
            }
        });
        // Hidden on a first login to match onBackPressed, which does nothing in that mode.
        if (LoginScene.isFirstLogin(loginData.mode)) {
            backView.setVisibility(View.GONE);
        }

        TextView closeView = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__close);
        closeView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                SdkContext.getPolicy().getStats().releaseTokenIfRead();
                // Close first opens the page named by the game id and then reports cancel to the
                // session's callback.
                controller.openPageByName(((TransferSession) loginInfo).getGameId());
                ((TransferSession) loginInfo).getCallback().onCancel();
            }
        });

        TextView titleText = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__title);
        titleText.setText(pageData.text);

        final EditText emailText = (EditText) rootView.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // The field is refilled from the value that confirm stored, so input survives re-creation
        // of the page even if the confirm dialog was cancelled.
        emailText.setText(getStoredString("account"));
        inputFields.add(emailText);

        final ImageView emailDeleteView = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDeleteView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                emailText.setText("");
            }
        });
        // Starts hidden because setText above ran before the watcher was attached, so a refilled
        // value alone does not show the icon; the next edit sets visibility from the text length.
        emailDeleteView.setVisibility(View.GONE);


        emailText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    emailDeleteView.setVisibility(View.VISIBLE);
                } else {
                    emailDeleteView.setVisibility(View.GONE);
                }
            }
        });

        final EditText pwdText = (EditText) rootView.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text);
        pwdText.setText(getStoredString("pwd"));
        inputFields.add(pwdText);


        final ImageView pwdDeleteView = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__password_delete);
        pwdDeleteView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                pwdText.setText("");
            }
        });
        pwdDeleteView.setVisibility(View.GONE);

        pwdText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pwdDeleteView.setVisibility(View.VISIBLE);
                } else {
                    pwdDeleteView.setVisibility(View.GONE);
                }
            }
        });

        final ToggleButton pwdEyeView = (ToggleButton) rootView.findViewById(R.id.netease_mpay_oversea__password_eye);
        pwdEyeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text and unchecked masks it. The selection is set to the end
                // after the swap so the cursor stays after the last character.
                pwdText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                pwdText.setSelection(pwdText.getText().length());
            }
        });

        final ToggleButton policyCheckBox = (ToggleButton) rootView.findViewById(R.id.netease_mpay_oversea__policy_check);
        TextView policyLink = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__policy_text);
        // Link names come from the platform config for the session's login type. A null pageInfo,
        // a null link or a link with no text yields an empty name.
        ProtocolConfig item = SdkContext.getPolicy().getPlatformConfig(((TransferSession) loginInfo).getLoginType()).pageInfo;
        final Link privacyItem = item != null ? item.guestProfile : null;
        final Link termsItem = item != null ? item.accountProfile : null;
        String privacyName = privacyItem != null && !TextUtils.isEmpty(privacyItem.text) ? privacyItem.text : "";
        final String termsName = termsItem != null && !TextUtils.isEmpty(termsItem.text) ? termsItem.text: "";
        // The policy row shows when at least one name is non-empty. For example, privacy "Privacy"
        // and terms "" gives true, while both empty gives false; in that case the agreement check
        // at confirm is skipped too.
        boolean policyVisiable = TextUtils.isEmpty(privacyName) && TextUtils.isEmpty(termsName) ? false : true;
        if (policyVisiable) {
            policyCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onPolicyCheckChanged(compoundButton, b));
            String privacyText = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__hydra_email_policy, privacyName, termsName);
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__login_email_privacy_highlight);
            try {
                // Each span opens its link's url in WebVerifyPage only when a url is present, so
                // tapping a link without one does nothing.
                ClickableLinkSpan regiseterServiceSpan = new ClickableLinkSpan() {
                    @Override
                    public void onSpanClick(View widget) {
                        if (privacyItem != null && !TextUtils.isEmpty(privacyItem.url)) {
                            WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(privacyItem.url, loginData.mode, null));
                        }
                    }
                };
                ClickableLinkSpan callcenterSpan = new ClickableLinkSpan() {
                    @Override
                    public void onSpanClick(View widget) {
                        if (termsItem != null && !TextUtils.isEmpty(termsItem.url)) {
                            WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(termsItem.url, loginData.mode, null));
                        }
                    }
                };
                // The three arrays are index-matched: color, name and span at index 0 belong to
                // the privacy link, and those at index 1 to the terms link.
                SpannableString spannedText = TextHelper.colorizeClickableSpans(privacyText,
                        new int[]{color, color},
                        new String[]{privacyName, termsName},
                        new ClickableSpan[]{regiseterServiceSpan, callcenterSpan}
                );
                policyLink.setMovementMethod(LinkMovementMethod.getInstance());
                // LinkMovementMethod makes the spans respond to taps, and a highlight color of 0
                // is fully transparent, so no tint flashes on tap.
                policyLink.setHighlightColor(0);
                policyLink.setText(spannedText);
                policyLink.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        // A click on the text view itself toggles the policy checkbox.
                        policyCheckBox.setChecked(!policyCheckBox.isChecked());
                    }
                });
            } catch (Exception e) {
                // If building the spans throws, the row falls back to the plain formatted text
                // with no links.
                e.printStackTrace();
                policyLink.setText(privacyText);
            }
        } else {
            // INVISIBLE keeps the row's space in the layout while hiding it.
            policyLink.setVisibility(View.INVISIBLE);
            policyCheckBox.setVisibility(View.INVISIBLE);
        }

        Button confirmView = (Button) rootView.findViewById(R.id.netease_mpay_oversea__positive_button);
        confirmView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Checks run in a fixed order and stop at the first failure with a toast: empty
                // email, empty password, email format, printable ASCII password, password length,
                // then policy agreement.
                String email = emailText.getText().toString().trim();
                String password = pwdText.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_setting_hint));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__set_password));
                    return;
                }
                if (!CommonUtils.isValidEmail(email)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }
                if (!TextHelper.isAsciiPrintable(password)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }
                // Length is measured after trimming. For example, "abc12" (5) fails, "abcdef" (6)
                // and any 16-character password pass, and 17 characters fail.
                if (password.length() < 6 || password.length() > 16) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                }
                if (policyVisiable && !policyCheckBox.isChecked()) {
                    showToast(ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__hydra_email_policy_error, privacyName, termsName));
                    return;
                }
                // Values are stored before the dialog, so cancelling it still keeps them for the
                // next onCreateView.
                putStored("account", email);
                putStored("pwd", password);
                ((TransferSession) loginInfo).setCredentials(email, password);
                // Any of these three scenes takes the bind path; every other mode signs up.
                boolean bindAccount = loginData.mode == LoginScene.BIND_USER || loginData.mode == LoginScene.API_BIND || loginData.mode == LoginScene.QUICK_LOGIN_BIND;
                // When no captcha is required, a confirm dialog must be accepted before
                // registering, and cancel closes it with no action. When a captcha is required,
                // registration starts at once.
                if (!SdkContext.getPolicy().isCaptchaRequired()) {
                    String sure = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    String cancel = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
                    String content = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__email_register_data_not_crossplatorm_hint);
                    DialogHelper.DialogBuilder.createDialog(activity, content, sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            registerAccount(email, password, bindAccount);
                        }
                    }, cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                } else {
                    registerAccount(email, password, bindAccount);
                }
            }
        });
        return rootView;
    }

    /**
     * Ignores both arguments and only plays sound 1 on each toggle.
     */
    private static void onPolicyCheckChanged(CompoundButton button, boolean checked) {
        ResourceUtil.playSound(1);
    }

    private void loginAfterRegister(String email, String password, boolean bindMode) {
        // The bind path needs the current login for this game. With none, it returns before
        // opening a session, so no task runs and nothing is shown.
        if (bindMode) {
            LoginUser localUser = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
            if (localUser == null) {
                return;
            }
            // The session is opened before the task starts and closed first in each callback, so
            // it does not stay open after the task reports back.
            SessionManager3.getInstance().getSession(activity);
            // setAccount passes the local user's token and account so the task acts on that user;
            // the signup branch calls useSignupMode instead.
            new AccountLoginTask2(activity, email, loginData.mode, false, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData result) {
                    SessionManager3.getInstance().closeSession();
                    // On success, the page is built with the entered email plus the current mode
                    // and callback, and the controller navigates to it.
                    LoginResult3 emailResult = EmailPageFactory.buildEmailAccountPage(activity, pageData.key, ((TransferSession) loginInfo).getGameId(),
                            new TransmissionData.LoginData(loginData.mode, email, loginData.getCallback()), (TransferSession) loginInfo);
                    controller.navigate(emailResult);
                }

                @Override
                public void onFailed(int code, AlertInfo result) {
                    SessionManager3.getInstance().closeSession();
                    // Failures go to handleError with the task's AlertInfo; the numeric code is
                    // not used.
                    handleError(result);
                }
            }).setAccount(localUser.token, localUser.account)
                    .start();
        } else {
            SessionManager3.getInstance().getSession(activity);
            new AccountLoginTask2(activity, email, loginData.mode, false, new ResultCallback2<TokenData>() {
                @Override
                public void onSuccess(TokenData result) {
                    SessionManager3.getInstance().closeSession();
                    LoginResult3 emailResult = EmailPageFactory.buildEmailAccountPage(activity, pageData.key, ((TransferSession) loginInfo).getGameId(),
                            new TransmissionData.LoginData(loginData.mode, email, loginData.getCallback()), (TransferSession) loginInfo);
                    controller.navigate(emailResult);
                }

                @Override
                public void onFailed(int code, AlertInfo result) {
                    SessionManager3.getInstance().closeSession();
                    handleError(result);
                }
            }).useSignupMode()
                    .start();
        }
    }

    /**
     * This page supplies no title string.
     */
    @Override
    public String getTitle() {
        return null;
    }
};
