/*
 * Shows the passport email-and-password login page. The header gets a brand logo or a plain title,
 * each input box gets a clear icon, and the password box gets a show/hide toggle. The login button
 * passes the account and the MD5 hex of the password to pendingTask. Register and password-reset
 * links open a web passport login entry through the controller. The policy line is either
 * region-code tagged rich text or one clickable link. Closing or pressing back continues the flow
 * and then reports failure 10010 to the page config; accept handles login events that arrive while
 * the page is paused.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebVerifyPage;
import com.netease.mpay.oversea.widget.NtSdkTagParser;
import com.netease.mpay.oversea.widget.NtSdkTagStyle;
import com.netease.ntunisdk.external.protocol.ProtocolManager;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

public class PassportLoginFragment extends BasePage {

    private LoginResultHandler.BaseEvent loginMode;

    @Override
    public String getTitle() {
        // No title string is supplied; setupHeader fills the header title and logo instead.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.netease_mpay_oversea__passport_login, viewGroup, false);
        loginMode = new LoginResultHandler.CancelEvent(LoginScene.LOGIN_BIND);
        setupHeader((ViewGroup) rootView);
        return rootView;
    }

    private void setupHeader(final ViewGroup rootView) {

        // The close button is wired only if the layout has one. A click runs the same failure path
        // as back.
        View closeButton = rootView.findViewById(R.id.netease_mpay_oversea__close);
        if (null != closeButton) {
            closeButton.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View view) {
                    notifyLoginFailed();
                }
            }.enableCustomClick());
        }

        TextView titleView = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__title);
        ImageView logoView = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__title_logo);
        // loginType is fixed to NT_PASSPORT, so the branch taken depends only on what
        // isLongyiPassport and isEnyiPassport return for it. The debug logo shows only when
        // neither matches and debug is set; otherwise the text title is shown and the logo hidden.
        LoginType loginType = LoginType.NT_PASSPORT;
        if (loginType.isLongyiPassport()) {
            titleView.setVisibility(View.GONE);
            logoView.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_logo_longe));
            logoView.setVisibility(View.VISIBLE);
        } else if (loginType.isEnyiPassport()) {
            titleView.setVisibility(View.GONE);
            logoView.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_logo_envoy));
            logoView.setVisibility(View.VISIBLE);
        } else if (SdkContext.getInstance().isDebugSet()){
            titleView.setVisibility(View.GONE);
            logoView.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_logo_stellar));
            logoView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
        }
        setupInputs(rootView);

    }

    /**
     * Chooses between opening a named group page and finishing as a single login from cached data.
     */
    private void continueLogin() {
        String flowType = loginInfo.getGroup();

        // A group page opens only when the group is non-empty, showPrompt is true and the group is
        // not "single_login". Example: group "single_login" with showPrompt true still takes the
        // cached path.
        if (!TextUtils.isEmpty(flowType) && loginData.showPrompt && !flowType.equals("single_login")) {
            controller.openPageByName(flowType);
        } else {
            // The single-login result is built from loginData and flagged as from cache before
            // navigating.
            LoginResult3 loginResult3FromCache = LoginRequestFactory.createSingleLogin(loginData);
            loginResult3FromCache.setFromCache(true);
            controller.navigate(loginResult3FromCache);
        }
    }

    /**
     * Runs continueLogin first, then reports code 10010 to the page config. The message names the
     * passport brand, chosen by the same LoginType checks as the header and defaulting to the NT
     * passport string.
     */
    private void notifyLoginFailed() {
        continueLogin();
        int titleRid = R.string.netease_mpay_oversea__ntpassport;
        LoginType loginType = LoginType.NT_PASSPORT;
        if (loginType.isLongyiPassport()) {
            titleRid = R.string.netease_mpay_oversea__longe_passport;
        } else if (loginType.isEnyiPassport()) {
            titleRid = R.string.netease_mpay_oversea__envoy_passport;
        }
        String loginName = ResourceUtil.getString(activity, titleRid);
        String errDesc = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__login_connect_err, loginName);
        ((LoginPageInfo) this.loginInfo).getConfig().onFailed(10010, errDesc);
    }

    /**
     * Returns true so the back press is consumed, running the failure path instead.
     */
    @Override
    public boolean onBackPressed() {
        notifyLoginFailed();
        return true;
    }

    /**
     * Navigates to a web passport login with sort order 1. It reuses this page's key, mode, login
     * name, callback and config. startPasswordReset builds the same entry with sort order 2.
     */
    private void startRegister() {
        LoginResult3 loginResult3 = LoginRequestFactory.createPassportWebLogin(
                loginInfo.key,

                new TransmissionData.LoginData(loginData.mode, loginData.loginName, loginData.getCallback())
                        .setLoginType(LoginType.NT_PASSPORT_WEB.withSortOrder(1)),

                ((LoginPageInfo) loginInfo).getConfig());

        // In a bind scene the web entry is tagged with this page's text. Any failure in the cast
        // or tagging is ignored so navigation still happens.
        try {
            LoginPageInfo passportWebLoginPageInfo = (LoginPageInfo) loginResult3.getEntrance();
            if (LoginScene.isBindScene(loginData.mode)) {
                passportWebLoginPageInfo.setTag(loginInfo.text);
            }
        } catch (Throwable ignore) {
        }
        controller.navigate(loginResult3);
    }

    private void startPasswordReset() {
        LoginResult3 loginResult3 = LoginRequestFactory.createPassportWebLogin(
                loginInfo.key,

                new TransmissionData.LoginData(loginData.mode, loginData.loginName, loginData.getCallback())
                        .setLoginType(LoginType.NT_PASSPORT_WEB.withSortOrder(2)),

                ((LoginPageInfo) loginInfo).getConfig());

        try {
            LoginPageInfo passportWebLoginPageInfo = (LoginPageInfo) loginResult3.getEntrance();
            if (LoginScene.isBindScene(loginData.mode)) {
                passportWebLoginPageInfo.setTag(loginInfo.text);
            }
        } catch (Throwable ignore) {
        }
        controller.navigate(loginResult3);
    }

    private void setupInputs(final ViewGroup rootView) {

        // Focus goes to the root and is cleared from both fields, so neither box starts focused
        // with the pressed background.
        rootView.requestFocus();

        final LinearLayout emailLayout = (LinearLayout) rootView.findViewById(R.id.netease_mpay_oversea__passport_email);
        final EditText emailText = (EditText) rootView.findViewById(R.id.netease_mpay_oversea__passport_email_text);
        emailText.clearFocus();
        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (null != emailLayout) {
                    // Swaps the box background between the pressed and normal input drawables as
                    // focus changes.
                    emailLayout.setBackgroundResource(b ?
                            ResourceUtil.getResourceIdByType("netease_mpay_oversea__login_inputbox_pressed", "drawable") :
                            ResourceUtil.getResourceIdByType("netease_mpay_oversea__login_inputbox", "drawable"));
                }
            }
        });
        // Each field is added to inputFields, the list held by BasePage.
        inputFields.add(emailText);

        final ImageView deleteEmail = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__email_delete);
        deleteEmail.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                emailText.setText("");
            }
        });
        // The email clear icon starts GONE, becomes VISIBLE once there is text, and turns
        // INVISIBLE, keeping its space, when the field is emptied.
        deleteEmail.setVisibility(View.GONE);
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteEmail.setVisibility(View.VISIBLE);
                } else {
                    deleteEmail.setVisibility(View.INVISIBLE);
                }
            }
        });

        final LinearLayout passwordLayout = (LinearLayout) rootView.findViewById(R.id.netease_mpay_oversea__passport_password);
        final EditText passwordText = (EditText) rootView.findViewById(R.id.netease_mpay_oversea__passport_password_text);
        passwordText.clearFocus();
        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (null != passwordLayout) {
                    passwordLayout.setBackgroundResource(b ?
                            ResourceUtil.getResourceIdByType("netease_mpay_oversea__login_inputbox_pressed", "drawable") :
                            ResourceUtil.getResourceIdByType("netease_mpay_oversea__login_inputbox", "drawable"));
                }
            }
        });
        inputFields.add(passwordText);

        final ImageView deletePassword = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__password_delete);
        deletePassword.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                passwordText.setText("");
            }
        });
        // Unlike the email icon, the password clear icon returns to GONE when the field is
        // emptied.
        deletePassword.setVisibility(View.GONE);
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deletePassword.setVisibility(View.VISIBLE);
                } else {
                    deletePassword.setVisibility(View.GONE);
                }
            }
        });

        ToggleButton hidePasswordBtn = (ToggleButton) rootView.findViewById(R.id.netease_mpay_oversea__password_eye);
        hidePasswordBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it.
                passwordText.setTransformationMethod(b ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end after the transformation changes.
                passwordText.setSelection(passwordText.getText().length());
            }
        });

        Button positive = (Button) rootView.findViewById(R.id.netease_mpay_oversea__positive_button);
        // The button background follows the same brand checks as the header, with the passport
        // button as the default.
        LoginType loginType = LoginType.NT_PASSPORT;
        if (loginType.isLongyiPassport()) {
            positive.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_longe_btn));
        } else if (loginType.isEnyiPassport()) {
            positive.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_envoy_btn));
        } else {
            positive.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_passport_btn));
        }

        positive.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                // Both values are trimmed, so a password of only spaces counts as empty.
                String id = emailText.getText().toString().trim();
                String pwd = passwordText.getText().toString().trim();

                if (TextUtils.isEmpty(id)) {
                    PassportLoginFragment.this.showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__passport_account_error));
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    PassportLoginFragment.this.showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__passport_pwd_error));
                    return;
                }

                // Checks run in order: empty account, empty password, then a password that is not
                // printable ASCII, which shows the account error text. Example: "pässword" fails
                // this third check.
                if (!TextHelper.isAsciiPrintable(pwd)) {
                    PassportLoginFragment.this.showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__passport_account_error));
                    return;
                }

                // the password is sent only in hashed form
                pwd = TextHelper.md5Hex(pwd);
                // The login type sent is always NT_PASSPORT, whatever logo the header showed.
                pendingTask.send(new LoginParams2(id, pwd, LoginType.NT_PASSPORT));
            }
        });

        ((TextView) rootView.findViewById(R.id.netease_mpay_oversea__passport_register)).setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                startRegister();
            }
        });

        ((TextView) rootView.findViewById(R.id.netease_mpay_oversea__passport_password_reset)).setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                startPasswordReset();
            }
        });

        // The policy link comes from the NT_PASSPORT platform config's accountProfile. With no
        // page info or no link text, policy stays "".
        Link link = null;
        ProtocolConfig protocol = SdkContext.getPolicy().getPlatformConfig(LoginType.NT_PASSPORT).pageInfo;
        if (null != protocol) {
            link = protocol.accountProfile;
        }
        String policy = "";
        if (null != link && !TextUtils.isEmpty(link.text)) {
            policy = link.text;
        }

        TextView text = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__policy_text);

        // When two-step is required and a region code exists, the region code is rendered as
        // tagged rich text; otherwise the single-link text is used.
        if (SdkContext.getPolicy().isTwoStepRequired() && !TextUtils.isEmpty(SdkContext.getPolicy().getRegionCode())) {
            setupPolicyLink(text);
        } else {
            setupPolicyText(link, policy, text);
        }
    }

    /**
     * Parses the region code string as NtSdk tags and renders them into the TextView with click
     * handling. Outside links open in WebVerifyPage, and protocol tags open the ProtocolManager
     * page.
     */
    private void setupPolicyLink(TextView text) {
        String policyText = SdkContext.getPolicy().getRegionCode();
        try {

            NtSdkTagParser.RichTextView richView = new NtSdkTagParser.RichTextView(text, new NtSdkTagParser.OnInnerSpanClickListener() {
                @Override
                public boolean onOutLinkClicked(String content, String oriContent, String from) {
                    AnalyticsTracker.getInstance().logViewClicked(activity, "neteasegames_login_policy");
                    // A click on an empty link is still logged and consumed, but opens nothing.
                    if (TextUtils.isEmpty(content)) {
                        return true;
                    }
                    WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(content, loginData.mode, null));
                    return true;
                }

                @Override
                public void onOpenProtocol(String ntunisdkProtocolType, String protocolUrl, String pageId) {
                    AnalyticsTracker.getInstance().logViewClicked(activity, "agreement");

                    try {
                        // Under a PluginActivityProxy the protocol is shown on the proxy's origin
                        // activity. When isSdkVersionAtLeast480 holds, the page id is passed as
                        // well.
                        if (activity instanceof PluginActivityProxy) {
                            if (GoogleLoginSupport.isSdkVersionAtLeast480()) {
                                ProtocolManager.getInstance().showProtocol(((PluginActivityProxy) activity).getOriginActivity(), "", pageId);
                            } else {
                                ProtocolManager.getInstance().showProtocol(((PluginActivityProxy) activity).getOriginActivity());
                            }
                        } else {
                            if (GoogleLoginSupport.isSdkVersionAtLeast480()) {
                                ProtocolManager.getInstance().showProtocol(activity, "", pageId);
                            } else {
                                ProtocolManager.getInstance().showProtocol(activity);
                            }
                        }
                    } catch (Throwable e) {
                        // If showing the protocol throws, the given protocol URL opens in a web
                        // page instead, when it is non-empty.
                        if (!TextUtils.isEmpty(protocolUrl)) {
                            WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(protocolUrl, loginData.mode, null));
                        }
                    }


                }
            });
            ArrayList<NtSdkTagParser.NtSdkTag> spans = NtSdkTagParser.parseNtSdkTags(policyText);
            NtSdkTagParser.setNtSdkStrings2TextView(spans, NtSdkTagStyle.from(activity), richView);
        } catch (Exception e) {
            e.printStackTrace();
            // On any parse or render exception the raw region code string is shown as plain text.
            text.setText(policyText);
        }
    }

    /**
     * With an empty policy the view is made INVISIBLE, keeping its layout space. Otherwise the
     * policy name is inserted into the format string, and that name alone is colored and
     * clickable.
     */
    private void setupPolicyText(Link link, String policy, TextView text) {
        if (TextUtils.isEmpty(policy)) {
            text.setVisibility(View.INVISIBLE);
        } else {
            String policyText = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__passport_policy, policy);
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__login_privacy_highlight);
            try {
                ClickableLinkSpan span = new ClickableLinkSpan() {
                    @Override
                    public void onSpanClick(View view) {
                        // The span opens link.url only when there is a link with a non-empty url.
                        if (null != link && !TextUtils.isEmpty(link.url)) {
                            WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(link.url, loginData.mode, null));
                        }
                    }
                };
                // The color, the text to match and the span are passed as parallel arrays with one
                // entry each.
                SpannableString spanned = TextHelper.colorizeClickableSpans(policyText,
                        new int[]{color},
                        new String[]{policy},
                        new ClickableSpan[]{span});
                text.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight color stops a tapped span from being painted with a
                // highlight.
                text.setHighlightColor(0x0000);
                text.setText(spanned);
            } catch (Exception e) {
                e.printStackTrace();
                // If building the spans fails, the formatted text is shown without a link.
                text.setText(policyText);
            }
        }
    }

    /**
     * Acts only while paused; otherwise it returns false.
     */
    @Override
    public boolean accept(SecurityVerifyCallback securityCallback, JsonModel model) {
        if (paused) {
            JsonModel result = model;
            // A failed LoginEventError has its message shown as a toast, and the method returns
            // true to claim the event. A successful one in a bind scene continues the flow but
            // still returns false, as does any other model.
            if (result instanceof LoginEventError) {
                if (!((LoginEventError) result).isSuccess()) {
                    // Errors while showing the toast, such as a missing AlertInfo, are swallowed
                    // so the event is still claimed.
                    try {
                        AlertInfo alertInfo = ((LoginEventError) result).getError();
                        Logger3.logDebug("Event:onReceive: toast:" + alertInfo.message);
                        showToast(alertInfo.message);
                    } catch (Exception e) {

                    }
                    return true;
                } else if (LoginScene.isBindScene(this.loginData.mode)) {
                    continueLogin();
                }
            }
        }
        return false;
    }
}
