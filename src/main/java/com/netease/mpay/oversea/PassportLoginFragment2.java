/*
 * Runs a sign-in page for email and password accounts that also lists other login channels and a
 * policy line. onCreateView inflates the layout, sets loginState to a cancel event for the bind
 * scene and calls bindViews. bindViews wires the close and back buttons, the title, the channel
 * list and finally the inputs through bindInputViews. The login button checks the fields, hashes
 * the password with md5Hex and hands it to doPassportLogin, which runs a LoginTask and forwards
 * each outcome to pageData.loginListener. Close, back and the system back key either report
 * loginState or ask for auto-login, depending on whether pageData.group is empty.
 */
package com.netease.mpay.oversea;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginActivity;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebVerifyPage;
import com.netease.mpay.oversea.widget.NtSdkTagParser;
import com.netease.mpay.oversea.widget.NtSdkTagStyle;
import com.netease.ntunisdk.external.protocol.ProtocolManager;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.ArrayList;

public class PassportLoginFragment2 extends BasePage {
    /**
     * Result reported through onBindResult when the user leaves by close or back; it stays null
     * until onCreateView assigns it.
     */
    private LoginResultHandler.BaseEvent loginState;

    private void bindInputViews(final ViewGroup root){
        // Focus goes to the root and is cleared from both inputs below, so neither box starts
        // focused and the focus listeners switch to the pressed background only once the user taps
        // a field.
        root.requestFocus();

        final LinearLayout emailLayout = (LinearLayout)root.findViewById(R.id.netease_mpay_oversea__passport_email);
        final EditText emailInput = (EditText)root.findViewById(R.id.netease_mpay_oversea__passport_email_text);
        emailInput.clearFocus();
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (emailLayout != null) {
                    // Swaps the box background between the pressed and normal drawables as the
                    // email field gains or loses focus; the null check covers a layout without
                    // this wrapper.
                    emailLayout.setBackgroundResource(hasFocus
                            ? ResourceUtil.getResourceIdByType("netease_mpay_oversea__login_inputbox_pressed", "drawable")
                            : ResourceUtil.getResourceIdByType("netease_mpay_oversea__login_inputbox", "drawable"));
                }
            }
        });
        inputFields.add(emailInput);

        final ImageView emailDelete = (ImageView)root.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDelete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                emailInput.setText("");
            }
        });
        // The clear icon starts hidden, and the watcher below shows it only while the field has
        // text. Tapping it sets an empty string, which fires the watcher again and hides the icon.
        emailDelete.setVisibility(View.GONE);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    emailDelete.setVisibility(View.VISIBLE);
                } else {
                    emailDelete.setVisibility(View.GONE);
                }
            }
        });

        final LinearLayout passwordLayout = (LinearLayout)root.findViewById(R.id.netease_mpay_oversea__passport_password);
        final EditText passwordInput = (EditText)root.findViewById(R.id.netease_mpay_oversea__passport_password_text);
        passwordInput.clearFocus();
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (passwordLayout != null) {
                    passwordLayout.setBackgroundResource(hasFocus ?
                            ResourceUtil.getResourceIdByType("netease_mpay_oversea__login_inputbox_pressed", "drawable") :
                            ResourceUtil.getResourceIdByType("netease_mpay_oversea__login_inputbox", "drawable"));
                }
            }
        });
        inputFields.add(passwordInput);

        final ImageView passwordDelete = (ImageView)root.findViewById(R.id.netease_mpay_oversea__password_delete);
        passwordDelete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                passwordInput.setText("");
            }
        });
        passwordDelete.setVisibility(View.GONE);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordDelete.setVisibility(View.VISIBLE);
                } else {
                    passwordDelete.setVisibility(View.GONE);
                }
            }
        });

        final ToggleButton passwordEye = (ToggleButton)root.findViewById(R.id.netease_mpay_oversea__password_eye);
        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it; the cursor is
                // then moved to the end so typing continues after the last character.
                passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        Button loginButton = (Button)root.findViewById(R.id.netease_mpay_oversea__positive_button);

        // The type is fixed to NT_PASSPORT here, so the background depends only on what
        // isLongyiPassport and isEnyiPassport return for that constant; bindViews makes the same
        // choice for the title logo.
        LoginType type = LoginType.NT_PASSPORT;

        if (type.isLongyiPassport()) {
            loginButton.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_longe_btn));
        } else if (type.isEnyiPassport()){
            loginButton.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_envoy_btn));
        } else {
            loginButton.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_passport_btn));
        }

        loginButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Both values are trimmed before checking, so a password of only spaces counts as
                // empty. Checks run in order: empty account, empty password, then a password that
                // is not printable ASCII, and each one stops with a toast.
                String account = emailInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast(ResourceUtil.getString(activity,R.string.netease_mpay_oversea__passport_account_error));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showToast(ResourceUtil.getString(activity,R.string.netease_mpay_oversea__passport_pwd_error));
                    return;
                }
                if (!TextHelper.isAsciiPrintable(pwd)){
                    showToast(ResourceUtil.getString(activity,R.string.netease_mpay_oversea__passport_account_error));
                    return;
                }
                // Only the MD5 hex digest of the trimmed password leaves this page;
                // doPassportLogin and buildLoginParams pass it on unchanged.
                doPassportLogin(account,TextHelper.md5Hex(pwd));
            }
        });

        TextView registerBtn = (TextView)root.findViewById(R.id.netease_mpay_oversea__passport_register);
        registerBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                openRegister();
            }
        });

        TextView passwordResetBtn = (TextView)root.findViewById(R.id.netease_mpay_oversea__passport_password_reset);
        passwordResetBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                openPasswordReset();
            }
        });

        // The policy link comes from the pageInfo of the NT_PASSPORT platform config. When the
        // config, its accountProfile or its text is missing, the text stays empty and
        // setPolicyTextWithLink hides the view.
        ProtocolConfig protoconfig = SdkContext.getPolicy().getPlatformConfig(type).pageInfo;
        Link privacyItem = null;

        if (protoconfig != null) {
            privacyItem = protoconfig.accountProfile;
        }

        String privacyPolicyText = "";
        if (privacyItem != null && !TextUtils.isEmpty(privacyItem.text)){
            privacyPolicyText = privacyItem.text;
        }

        final TextView policyTV = (TextView) root.findViewById(R.id.netease_mpay_oversea__policy_text);

        // When two-step is required and the region code is non-empty, the region code string
        // itself is parsed as tagged rich text; otherwise the single accountProfile link is shown.
        if (SdkContext.getPolicy().isTwoStepRequired() && !TextUtils.isEmpty(SdkContext.getPolicy().getRegionCode())) {
            setPolicyText(policyTV);
        } else {
            setPolicyTextWithLink(privacyItem, privacyPolicyText, policyTV);
        }
    }
    /**
     * Register and password reset both hand NT_PASSPORT_WEB to the login listener and differ only
     * in the sort order attached, 1 here and 2 in openPasswordReset. With no listener nothing
     * happens.
     */
    private void openRegister(){
        if (pageData.loginListener == null){
            return;
        }
        LoginType type = LoginType.NT_PASSPORT_WEB.withSortOrder(1);
        pageData.loginListener.onChannelSelected(type);
    }

    private void openPasswordReset(){
        if (pageData.loginListener == null){
            return;
        }
        LoginType type = LoginType.NT_PASSPORT_WEB.withSortOrder(2);
        pageData.loginListener.onChannelSelected(type);
    }

    /**
     * The page name is set only when the host is an MpayActivity, while the page switch is tracked
     * for any non-null activity.
     */
    private void reportPageName(){
        if (activity instanceof MpayActivity) {
            ((MpayActivity) activity).setPageName("neteasegames_login");
        }

        if (activity != null){
            AnalyticsTracker.getInstance().trackPageSwitch(activity, "neteasegames_login");
        }
    }

    public void bindViews(ViewGroup root){
        View closeBtn = root.findViewById(R.id.netease_mpay_oversea__close);
        if (closeBtn != null){
            // A hidden close button is made INVISIBLE rather than GONE, so it keeps its space in
            // the header. Clicking it reports loginState, the cancel event set in onCreateView.
            boolean closeBtnHidden = SdkContext.getInstance().isCloseButtonHidden(this.loginData.mode);
            closeBtn.setVisibility(closeBtnHidden? View.INVISIBLE:View.VISIBLE);
            closeBtn.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    if (pageData.loginListener != null) {
                        pageData.loginListener.onBindResult(loginState);
                    }
                }
            }.enableCustomClick());
        }
        View backBtn = root.findViewById(R.id.netease_mpay_oversea__back);
        // The back button is shown only when pageData.group is set. Its click asks the listener
        // for auto-login, matching the grouped branch of onBackPressed.
        if (!TextUtils.isEmpty(pageData.group)){
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.INVISIBLE);
        }
        backBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (pageData.loginListener != null){
                    pageData.loginListener.onAutoLoginRequested();
                }
            }
        });
        TextView title = (TextView)root.findViewById(R.id.netease_mpay_oversea__title);
        ImageView titleLogo = (ImageView)root.findViewById(R.id.netease_mpay_oversea__title_logo);

        LoginType type = LoginType.NT_PASSPORT;

        // A logo image replaces the text title for the Longyi and Enyi checks and for the Stellar
        // theme; only the remaining case shows the text title.
        if (type.isLongyiPassport()) {
            title.setVisibility(View.GONE);

            titleLogo.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_logo_longe));
            titleLogo.setVisibility(View.VISIBLE);
        } else if (type.isEnyiPassport()){
            title.setVisibility(View.GONE);

            titleLogo.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_logo_envoy));
            titleLogo.setVisibility(View.VISIBLE);
        } else {
            if (SdkContext.getSettings().isStellarTheme()) {
                title.setVisibility(View.GONE);
                titleLogo.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_logo_stellar));
                titleLogo.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                titleLogo.setVisibility(View.GONE);
            }
        }

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.netease_mpay_oversea__channel_login_more_items);
        ArrayList<ChannelItem<ChannelItem.ChannelTip>> availables = new ArrayList<>();

        // Channels come from the policy's platform list and are laid out in one horizontal row.
        // The spacing decoration gets 4 columns in landscape and 3 in portrait, with the margin_11
        // dimension as the gap.
        ArrayList<LoginSessionState.LoginChannel> tasks = SdkContext.getPolicy().getPlatformList();

        boolean isLandscape = isLandscape();
        availables.addAll(LoginActivity.buildLoginChannels(activity, appKey, tasks, true, isLandscape, true));

        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        int spacing = this.activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__margin_11);

        recyclerView.addItemDecoration(new GridSpacingDecoration(isLandscape ? 4 : 3, spacing, 0));

        recyclerView.setAdapter(new ChannelListAdapter(activity, R.layout.netease_mpay_oversea__channel_login_item, availables, new ChannelListAdapter.OnChannelSelectListener() {
            @Override
            public void onChannelSelected(LoginType type) {
                if (pageData.loginListener != null) {
                    pageData.loginListener.onChannelSelected(type);
                }

                // The MORE entry is logged under a fixed scenario name; every other type uses the
                // name AnalyticsTracker derives from it.
                String scenario = type == LoginType.MORE ? "neteasegames_login_more" : AnalyticsTracker.getScenarioName(type);
                AnalyticsTracker.getInstance().logViewClicked(activity, scenario);
            }
        }));

        bindInputViews(root);
    }

    /**
     * Returns true on every path, so the back key is always consumed. When the close button is
     * hidden for this mode the key does nothing more. Otherwise it acts like the close button when
     * pageData.group is empty and like the back button when it is set.
     */
    @Override
    public boolean onBackPressed() {
        if (SdkContext.getInstance().isCloseButtonHidden(this.loginData.mode)){
            return true;
        }
        if (TextUtils.isEmpty(pageData.group)){
            if (pageData.loginListener != null) {
                pageData.loginListener.onBindResult(loginState);
            }
        } else {
            if (pageData.loginListener != null) {
                pageData.loginListener.onAutoLoginRequested();
            }
        }
        return true;
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations return false.
     */
    public boolean isLandscape(){
        return this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__passport_login_home, container, false);
        // A new cancel event is created each time the view is built, before bindViews. The close
        // and back handlers read the field when clicked, so they report this event.
        this.loginState = new LoginResultHandler.CancelEvent(LoginScene.LOGIN_BIND);

        bindViews((ViewGroup) rootView);

        return rootView;
    }

    /**
     * Parses the region code string for tags and renders it into the view with two click paths:
     * protocol tags open the ProtocolManager page, and outer links open their URL in
     * WebVerifyPage. If parsing or rendering throws, the raw string is shown as plain text.
     */
    private void setPolicyText(TextView policyTV){
        String policyText = SdkContext.getPolicy().getRegionCode();

        try {
            NtSdkTagParser.RichTextView ts = new NtSdkTagParser.RichTextView(policyTV, new NtSdkTagParser.OnInnerSpanClickListener(){

                @Override
                public void onOpenProtocol(String defTitle, String defUrl, String billTag) {
                    AnalyticsTracker.getInstance().logViewClicked(activity,"agreement");
                    try {
                        // When the activity is a PluginActivityProxy, its origin activity is
                        // passed to ProtocolManager instead. When the 480-or-later SDK check
                        // passes, the billTag is passed as well.
                        if (activity instanceof PluginActivityProxy){
                            if (GoogleLoginSupport.isSdkVersionAtLeast480()) {
                                ProtocolManager.getInstance().showProtocol(((PluginActivityProxy) activity).getOriginActivity(),"",billTag);
                            }
                            else{
                                ProtocolManager.getInstance().showProtocol(((PluginActivityProxy) activity).getOriginActivity());
                            }
                        }else{
                            if (GoogleLoginSupport.isSdkVersionAtLeast480()) {
                                ProtocolManager.getInstance().showProtocol(activity, "", billTag);
                            }
                            else{
                                ProtocolManager.getInstance().showProtocol(activity);
                            }
                        }

                    } catch (Throwable e) {
                        // Any Throwable from the protocol path falls back to opening defUrl in
                        // WebVerifyPage; with an empty defUrl the click has no visible effect
                        // beyond the analytics log.
                        if (!TextUtils.isEmpty(defUrl)){
                            WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(defUrl, PassportLoginFragment2.this.loginData.mode,null));
                        }
                    }

                }

                @Override
                public boolean onOutLinkClicked(String url, String title, String reqId) {
                    AnalyticsTracker.getInstance().logViewClicked(activity,"neteasegames_login_policy");
                    if (!TextUtils.isEmpty(url)) {
                        WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(url, PassportLoginFragment2.this.loginData.mode,null));
                    }

                    return true;
                }
            });
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(policyText), NtSdkTagStyle.from(activity), ts);
        } catch (Exception e) {
            e.printStackTrace();

            policyTV.setText(policyText);
        }
    }

    /**
     * Shows the formatted policy sentence with privacyPolicyText coloured and clickable. An empty
     * text makes the view INVISIBLE, which keeps its layout space.
     */
    private void setPolicyTextWithLink(Link privacyItem, String privacyPolicyText, final TextView policyTV){
        if (TextUtils.isEmpty(privacyPolicyText)) {
            policyTV.setVisibility(View.INVISIBLE);
        } else {
            final String formatText = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__passport_policy, privacyPolicyText);

            int hightLightColor = activity.getResources().getColor(R.color.netease_mpay_oversea__login_privacy_highlight);

            try {
                ClickableLinkSpan txtClickSpan = new ClickableLinkSpan() {
                    @Override
                    public void onSpanClick(View widget) {
                        AnalyticsTracker.getInstance().logViewClicked(activity,"neteasegames_login_policy");

                        // The tap is always logged, but a page opens only when privacyItem and its
                        // URL are both present.
                        if (privacyItem == null || TextUtils.isEmpty(privacyItem.url)){
                            return;
                        }
                        WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(privacyItem.url, PassportLoginFragment2.this.loginData.mode, null));
                    }
                };
                CharSequence result = TextHelper.colorizeClickableSpans(formatText,new int[]{ hightLightColor }, new String[]{ privacyPolicyText }, new ClickableSpan[]{txtClickSpan});

                // LinkMovementMethod lets the TextView pass taps to the clickable span, and a
                // transparent highlight stops Android from tinting the tapped span.
                policyTV.setMovementMethod(LinkMovementMethod.getInstance());
                policyTV.setHighlightColor(Color.TRANSPARENT);
                policyTV.setText(result);
            } catch (Exception e) {
                e.printStackTrace();
                // If building the spans fails, the sentence is still shown, just without colour or
                // link.
                policyTV.setText(formatText);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible){
            reportPageName();
        }
    }

    /**
     * Builds the request pairs: account_type as the NT_PASSPORT code turned into a string, plus
     * the account and the password value exactly as received, which from the login button is the
     * MD5 hex.
     */
    public ArrayList<NameValue> buildLoginParams(String account,String password) {
        Logger3.logDebug("Passport Login Success:" + account);
        ArrayList<NameValue> options = new ArrayList<>();

        options.add(new NamedValue("account_type", LoginType.NT_PASSPORT.getCode() + ""));
        options.add(new NamedValue("account", account));
        options.add(new NamedValue("password", password));

        return options;
    }
    /**
     * Runs the login in a LoginTask for this game. Success passes the encoded token and user info
     * to the listener, and logout and exceptions are forwarded too. A failure only shows the alert
     * message as a toast, and the page stays in place for another try.
     */
    private void doPassportLogin(String account,String password) {
        LoginRequestParams requestParam = LoginRequestParams.create(LoginType.NT_PASSPORT
                , null, null, null, null, true, loginData.mode, buildLoginParams(account, password));
        LoginTask loginTask = new LoginTask(activity, SdkContext.getInstance().getGameId(), requestParam, true, new ResultCallback4() {
            @Override
            public void onSuccess4(String encodeToken, final AccountInfo3 userInfo, boolean success) {
                if (pageData.loginListener != null) {
                    pageData.loginListener.onUserInfoResult(encodeToken, userInfo);
                }
            }

            @Override
            public void onLogout(final AlertInfo ni) {
                if (pageData.loginListener != null) {
                    pageData.loginListener.onLogout();
                }
            }

            @Override
            public void onFailure(int code,final AlertInfo info) {
                showToast(info.message);
            }

            @Override
            public void onException(final AlertInfo info) {
                if (pageData.loginListener != null) {
                    pageData.loginListener.onErrorResult(10001, info);
                }
            }
        });
        loginTask.start();
    }

    @Override
    public String getTitle() {
        // Same name that reportPageName sends to analytics.
        return "neteasegames_login";
    }
}
