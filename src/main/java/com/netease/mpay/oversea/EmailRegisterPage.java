/*
 * Email sign-up page. It collects an email and a password, checks them on the device, and, once
 * any policy shown has been agreed to, runs an account task in signup mode. Entered values are
 * saved to shared storage under "account" and "pwd" so that a rebuilt view can restore them, and
 * they are also set as credentials on the TransferSession entrance. On success it builds the email
 * account page for the same key and mode and navigates there. On failure the error is routed
 * through handleError.
 */
package com.netease.mpay.oversea;

import android.content.DialogInterface;
import android.graphics.Color;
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

public class EmailRegisterPage extends BasePage {

    /**
     * Resets the policy stats first. If the page group is empty, the entrance group is "loading",
     * or the entrance group is not a hydra email key, the page named by the session's game id is
     * opened and the session callback receives onCancel. In every other case the navigator
     * refreshes the current page in place.
     */
    private void handleBack() {
        SdkContext.getPolicy().getStats().reset();

        if (TextUtils.isEmpty(pageData.group) || "loading".equals(this.loginInfo.group) || !Entrance.isHydraEmailKey(this.loginInfo.group)) {
            this.controller.openPageByName(((TransferSession) this.loginInfo).getGameId());
            ((TransferSession) this.loginInfo).getCallback().onCancel();
        } else {
            this.controller.refreshPage();
        }
    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    @Override
    public String getTitle() {
        // No title is returned here; the title bar text is set from pageData.text in onCreateView.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View root = inflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email_register, container, false);
        ImageView back_button = (ImageView) root.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        back_button.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                handleBack();
            }
        });
        // Only the on-screen arrow is hidden; the system back button still goes through
        // onBackPressed.
        back_button.setVisibility(pageData.isBackHidden() ? View.GONE : View.VISIBLE);

        TextView title = (TextView) root.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(pageData.text);

        TextView message = (TextView) root.findViewById(R.id.netease_mpay_oversea__message);
        // The message shows only in SECURITY_EMAIL_BIND mode. If a current user exists and has no
        // security email, the layout's own text stays. Otherwise the upgrade text followed by the
        // set-password text is shown. In all other modes the message is hidden.
        if (LoginScene.SECURITY_EMAIL_BIND == loginData.mode) {
            ServiceFactory serviceFactory = new ServiceFactory(activity, appKey);
            LoginUser user = serviceFactory.getLoginService().getCurrentLogin();
            if(null != user && TextUtils.isEmpty(user.securityEmail)) {
                message.setVisibility(View.VISIBLE);
            }
            else {
                message.setVisibility(View.VISIBLE);
                message.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_email_upgrade) +
                        ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_email_upgrade_set_pw));
            }
        }
        else {
            message.setVisibility(View.GONE);
        }
        final EditText account_text = (EditText)root.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // Restores the email saved by an earlier submit, or "" if there is none.
        account_text.setText(getStoredString("account"));
        inputFields.add(account_text);

        final ImageView account_delete = (ImageView) root.findViewById(R.id.netease_mpay_oversea__email_delete);
        account_delete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                account_text.setText("");
            }
        });
        // Starts hidden even when text was restored above, because the watcher is attached after
        // setText. The icon first appears on the next edit and stays visible only while the field
        // holds text.
        account_delete.setVisibility(View.GONE);
        account_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    account_delete.setVisibility(View.VISIBLE);
                } else {
                    account_delete.setVisibility(View.GONE);
                }
            }
        });

        final EditText pwd_text = (EditText)root.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text);
        pwd_text.setText(getStoredString("pwd"));
        inputFields.add(pwd_text);

        final ImageView pwd_delete = (ImageView) root.findViewById(R.id.netease_mpay_oversea__password_delete);
        pwd_delete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                pwd_text.setText("");
            }
        });
        // Starts hidden for the same reason as the email clear icon: any restored password is set
        // before the watcher is added.
        pwd_delete.setVisibility(View.GONE);

        pwd_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pwd_delete.setVisibility(View.VISIBLE);
                } else {
                    pwd_delete.setVisibility(View.GONE);
                }
            }
        });

        ToggleButton pwd_eye = (ToggleButton) root.findViewById(R.id.netease_mpay_oversea__password_eye);
        // Checked shows the password as plain text; unchecked masks it. The cursor is then moved
        // to the end of the text so it does not stay elsewhere after the switch.
        pwd_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                pwd_text.getSelectionEnd();
                pwd_text.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                pwd_text.setSelection(pwd_text.getText().length());
            }
        });

        final ToggleButton policy_check = (ToggleButton) root.findViewById(R.id.netease_mpay_oversea__policy_check);
        final TextView policy_text = (TextView) root.findViewById(R.id.netease_mpay_oversea__policy_text);

        // The two policy link texts come from the account config for this login type. A missing
        // profile holder, a missing profile or an empty text each become "".
        AccountInfo2 info2 = SdkContext.getPolicy().getAccountConfig(((TransferSession) loginInfo).getLoginType());
        ProtocolConfig profileHolder = info2.profiles;
        final Link guestProfile = profileHolder == null ? null : profileHolder.guestProfile;
        final Link accountProfile = profileHolder == null ? null : profileHolder.accountProfile;

        final String langTag = (guestProfile == null || TextUtils.isEmpty(guestProfile.text)) ? "" : guestProfile.text;
        final String policyTitle = (accountProfile == null || TextUtils.isEmpty(accountProfile.text)) ? "" : accountProfile.text;

        final boolean policyEffective;
        // When both texts are empty there is nothing to agree to. The checkbox and the text are
        // made INVISIBLE, which keeps their layout space, and the agreement check on submit is
        // skipped.
        if(TextUtils.isEmpty(langTag) && TextUtils.isEmpty(policyTitle)) {
            policyEffective = false;
            policy_text.setVisibility(View.INVISIBLE);
            policy_check.setVisibility(View.INVISIBLE);
        }
        else {
            policyEffective = true;
            policy_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean B) {
                    // Plays a sound on every toggle, in either direction.
                    ResourceUtil.playSound(1);
                }
            });

            // The policy string is formatted with langTag and policyTitle, and those two
            // substrings are then coloured and made clickable in that order. The first opens the
            // guest profile URL and the second opens the account profile URL, each only when its
            // URL is non-empty.
            String policyContent = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__hydra_email_policy, langTag, policyTitle);
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_email_privacy_highlight);

            try {
                SpannableString content = TextHelper.colorizeClickableSpans(policyContent, new int[] {color, color}, new String[] {langTag, policyTitle},
                        new ClickableSpan[] {
                        new ClickableLinkSpan() {
                            @Override
                            public void onSpanClick(View widget) {
                                if(null != guestProfile && !TextUtils.isEmpty(guestProfile.url)) {
                                    WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(guestProfile.url, loginData.mode, null));
                                }
                            }
                        },
                        new ClickableLinkSpan() {
                            @Override
                            public void onSpanClick(View widget) {
                                if(!TextUtils.isEmpty(accountProfile.url)) {
                                    WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(accountProfile.url, loginData.mode, null));
                                }
                            }
                        }}
                );
                policy_text.setMovementMethod(LinkMovementMethod.getInstance());
                policy_text.setHighlightColor(Color.TRANSPARENT);
                policy_text.setText(content);
                // Tapping the text also flips the checkbox, so the user does not have to hit the
                // small toggle.
                policy_text.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View view) {
                        policy_check.setChecked(!policy_check.isChecked());
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
                policy_check.setText(policyContent);
            }
        }

        Button positive_button = (Button) root.findViewById(R.id.netease_mpay_oversea__positive_button);
        positive_button.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                // Both inputs are trimmed first, so leading and trailing spaces never count
                // towards the password length.
                final String userName = account_text.getText().toString().trim();
                final String pwd = pwd_text.getText().toString().trim();

                // The checks run in a fixed order and stop at the first failure, each with its own
                // toast. The order is: empty email, empty password, bad email format, a password
                // that is not printable ASCII, a length outside 6 to 16, and finally the policy
                // tick when a policy is shown. For example, passwords of 5 or 17 characters fail,
                // while 6 and 16 pass.
                if (TextUtils.isEmpty(userName)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_setting_hint));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__set_password));
                    return;
                }
                if(!CommonUtils.isValidEmail(userName)){
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }
                if (!TextHelper.isAsciiPrintable(pwd)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }
                if (pwd.length() < 6 || pwd.length() > 16) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                }
                if(policyEffective && !policy_check.isChecked()) {
                    showToast(ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__hydra_email_policy_error, langTag, policyTitle));
                    return;
                }
                // Saved before the request starts, so a rebuilt page refills its fields.
                putStored("account", userName);
                putStored("pwd", pwd);
                ((TransferSession)loginInfo).setCredentials(userName, pwd);

                // True only for the BIND_USER, API_BIND and QUICK_LOGIN_BIND modes.
                final boolean needBind = loginData.mode == LoginScene.BIND_USER || loginData.mode == LoginScene.API_BIND || loginData.mode == LoginScene.QUICK_LOGIN_BIND;
                // When no captcha is required, the user must first accept a confirmation dialog
                // titled with the email-register hint; cancelling leaves the form unchanged. When
                // a captcha is required, registration starts at once.
                if (!SdkContext.getPolicy().isCaptchaRequired()) {
                    String sure = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    String cancel = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
                    String title = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__email_register_data_not_crossplatorm_hint);
                    DialogHelper.DialogBuilder.createDialog(activity, title,
                            sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    register(userName, pwd, needBind);
                                }
                            },
                            cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                } else {
                    register(userName, pwd, needBind);
                }
            }
        });

        return root;
    }

    /**
     * Passes its arguments straight to registerEmail.
     */
    private void register(final String email, final String password, boolean isBind) {
        registerEmail(email, password, isBind);
    }

    /**
     * Opens a session before the task runs, and both callbacks close it, so the session is
     * released whichever way the task ends.
     */
    private void registerEmail(final String userName, String pwd, boolean isBind) {
        SessionManager3.getInstance().getSession(activity);
        new AccountLoginTask2(activity, userName, loginData.mode, false, new ResultCallback2<TokenData>() {
            @Override
            public void onSuccess(TokenData data) {
                // Sets the credentials again, then builds the email account page for the same page
                // key and game id. Its login data holds the entered email along with the current
                // mode and callback, and the navigator then moves to that page.
                SessionManager3.getInstance().closeSession();
                ((TransferSession) loginInfo).setCredentials(userName, pwd);
                LoginResult3 input = EmailPageFactory.buildEmailAccountPage(activity, pageData.key, ((TransferSession) loginInfo).getGameId(), new TransmissionData.LoginData(loginData.mode, userName, loginData.getCallback()), ((TransferSession) loginInfo));
                controller.navigate(input);
            }

            @Override
            public void onFailed(int code, AlertInfo info) {
                SessionManager3.getInstance().closeSession();
                handleError(info);
            }
        }).useSignupMode().execute();
    }
}
