/*
 * Runs a verification-code screen for the account security flows: it shows which address the code
 * goes to, lets the user request or resend a code under a 60-second lockout, and submits the
 * six-digit code. onCreateView loads the current login and, from pageData.type and the account's
 * passport state, picks the hint text and which request and submit methods the buttons call. Each
 * request first calls getSession on SessionManager3, and its callbacks or the unmatched-type
 * branch call closeSession. A successful submission either passes the LoginResult3 from
 * SecurityEmailFlows to the controller or finishes the dialog with a login or logout event.
 * pageData.countingDown is shared by the request callbacks, the timer and onCreateView, so a
 * rebuilt view starts the lockout again.
 */
package com.netease.mpay.oversea;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class SecurityMailCodeFragment extends BasePage {
    /**
     * Current login, loaded in onCreateView and reloaded after each successful code submission.
     * Its uid and token go into every request task, or empty strings when there is no login.
     */
    private LoginUser account;
    /**
     * Resend control, which also serves as the countdown label. The timer writes the remaining
     * seconds into it and restores its text, colour and enabled state when it finishes.
     */
    private TextView resendButton;
    /**
     * Most recently started timer, kept so that back navigation and a completed flow can stop it.
     */
    private CountDownTimer resendTimer;
    /**
     * Code entry field. It accepts digits only, and the confirm handler requires exactly six
     * characters after trimming.
     */
    private EditText codeInput;
    /**
     * Address for this page, chosen per page type in onCreateView. submitEmailTicket copies it
     * into the JSON it passes on to the next flow.
     */
    private String email;
    // Set from the account's config; when true, passport accounts go through the mail-code path
    private boolean passportAccount = false;

    /**
     * Submits the code through UserInfoSubmitTask. The confirm button uses this path when the
     * account lists NT_PASSPORT among its available types but is not passport-bound. Only page
     * types 102, 132 and 144 send a request; the migration scene selects the first mode and every
     * other scene the second.
     */
    private void submitBindCode(String code) {
        // Every callback below, and the default branch of the switch, closes this session, so it
        // is released on each outcome.
        SessionManager3.getInstance().getSession(activity);
        UserInfoSubmitTask task = new UserInfoSubmitTask(activity, SdkContext.getInstance().getGameId(),
                account != null ? account.uid : "", account != null ? account.token : "", new BaseLoginHandler<ResultInfo2>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
            @Override
            public void onLoginDone(String accountId, AccountInfo3 accountInfo) {
                SessionManager3.getInstance().closeSession();
                // The session is closed before this check, so a finishing activity still releases
                // it but gets no dialog result.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // This path always reports the logged-in account with platform GUEST.
                accountInfo.platform = LoginType.GUEST;
                dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, accountId, accountInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alert), loginData.getCallback());
            }

            @Override
            public void onErrorCode(int status, AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Error codes keep the page open and only show the server's alert. Dismissing it
                // does nothing, so the user can correct the code and confirm again.
                DialogHelper.DialogBuilder.fromAlertInfo(activity, alert, new DialogHelper.DialogCallback() {
                    @Override
                    public void onDismiss() {
                    }
                }).show();
            }

            @Override
            public void onSuccess2(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alert), loginData.getCallback());
            }

            @Override
            public void onSuccess(ResultInfo2 retInfo) {
                SessionManager3.getInstance().closeSession();

                // Refresh the stored login so that later requests on this page use its uid and
                // token as they stand after the server accepted the code.
                account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();

                // nextFlow decides the next page from the page data and login data. A null result
                // sends handleLoginResult into its type-specific finishing branch.
                LoginResult3 result = SecurityEmailFlows.nextFlow(pageData, loginData);
                handleLoginResult(result);

            }
        });
        switch (pageData.type) {
            case 102:
            case 132:
            case 144:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    task.useFirstMode(this.loginData.loginName, code).execute();
                } else {
                    task.useSecondMode(this.loginData.loginName, code).execute();
                }
                break;
            default:
                // Unlisted types send nothing, so the session opened above is closed right away.
                SessionManager3.getInstance().closeSession();

        }
    }

    /**
     * Exchanges the code for a recovery ticket; the confirm button uses this only for page type
     * 122. Unlike the other submitters, this method does not call getSession first, although its
     * callbacks still call closeSession. The loginName sent here is the address the page was
     * opened with.
     */
    private void submitEmailTicket(String code){
        new SecurityEmailRestoreTask(activity, SdkContext.getInstance().getGameId(), code, this.loginData.loginName, new BaseLoginHandler<TicketResult>(activity, SdkContext.getInstance().getGameId(),loginData.mode) {
            @Override
            public void onLoginDone(String accountId, AccountInfo3 accountInfo) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                accountInfo.platform = LoginType.GUEST;
                dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, accountId, accountInfo), loginData.getCallback());
            }

            @Override
            public void onErrorCode(int status, AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                DialogHelper.DialogBuilder.fromAlertInfo(activity, alert, new DialogHelper.DialogCallback() {
                    @Override
                    public void onDismiss() {

                    }
                }).show();
            }

            @Override
            public void onFailure(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alert), loginData.getCallback());

            }

            @Override
            public void onSuccess2(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if(activity == null || activity.isFinishing()){
                    return;
                }
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode,alert),loginData.getCallback());
            }

            @Override
            public void onSuccess(final TicketResult retInfo) {
                // A null result leaves the page unchanged and shows nothing.
                if(retInfo == null){
                    return;
                }
                // With no ticket, the server message is shown instead. Confirming it logs in
                // directly with the returned userId and token through loginWithToken, and this
                // flow goes no further.
                if(TextUtils.isEmpty(retInfo.ticket)){
                    DialogHelper.DialogBuilder.createSingleButtonDialog(activity, retInfo.message, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            loginWithToken(retInfo.userId, retInfo.token);
                        }
                    }).show();
                    return;
                }
                // The ticket, message and page address are packed into a JSON object with the keys
                // ticket, msg and email.
                JSONObject object = new JSONObject();
                try{
                    object.put("ticket",retInfo.ticket);
                    object.put("msg",retInfo.message);
                    object.put("email",email);
                    // loginName is replaced only after all three put calls succeed, so the next
                    // flow receives this JSON string in loginName instead of the plain address.
                    loginData.loginName = object.toString();
                }catch (Exception e){
                    // If building the JSON fails, the method returns silently; loginName is
                    // unchanged and the page stays open.
                    return;
                }
                LoginResult3 result = SecurityEmailFlows.nextFlow(pageData, loginData);
                handleLoginResult(result);
            }
        }).execute();
    }

    /**
     * Submits the code through PassportLoginTask2 for accounts that do not take the bind path.
     * Each page type selects a task setter: 102 sends name and code, 112 and 132 send only the
     * code through different setters, and 114 uses the second credentials mode. Types 143 and 144
     * choose by whether the scene is migration. Any other type, such as 111, sends nothing and
     * closes the session.
     */
    private void submitMailCode(String code) {
        SessionManager3.getInstance().getSession(activity);
        PassportLoginTask2 task = new PassportLoginTask2(activity, SdkContext.getInstance().getGameId(),
                account != null ? account.uid : "", account != null ? account.token : "", new BaseLoginHandler<ResultInfo2>(activity, SdkContext.getInstance().getGameId(),loginData.mode) {
            @Override
            public void onLoginDone(String accountId, AccountInfo3 accountInfo) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                accountInfo.platform = LoginType.GUEST;
                dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, accountId, accountInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alert), loginData.getCallback());

            }

            @Override
            public void onErrorCode(int status, AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                DialogHelper.DialogBuilder.fromAlertInfo(activity, alert, new DialogHelper.DialogCallback() {
                    @Override
                    public void onDismiss() {

                    }
                }).show();
            }

            @Override
            public void onSuccess2(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if(activity == null || activity.isFinishing()){
                    return;
                }
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode,alert),loginData.getCallback());
            }

            @Override
            public void onSuccess(ResultInfo2 retInfo) {
                SessionManager3.getInstance().closeSession();

                // Reload the login after success so that a resend or a second submission on this
                // page uses the updated uid and token.
                account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();

                LoginResult3 result = SecurityEmailFlows.nextFlow(pageData, loginData);
                handleLoginResult(result);

            }
        });
        // Type 122 never reaches this switch, because the confirm handler routes it to
        // submitEmailTicket.
        switch (pageData.type) {
            case 102:
                task.setLoginCredentials(this.loginData.loginName, code).execute();
                break;
            case 112:
                task.setTokenOnly(code).execute();
                break;
            case 114:
                task.setCredentialsMode2(loginData.loginName, code).execute();
                break;
            case 132:
                task.setTokenLogin(code).execute();
                break;
            case 143:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    task.setCredentialsMode9(loginData.loginName, code).execute();
                } else {
                    task.setCredentialsMode8(loginData.loginName, code).execute();
                }
                break;
            case 144:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    task.setCredentialsMode11(loginData.loginName, code).execute();
                } else {
                    task.setCredentialsMode10(loginData.loginName, code).execute();
                }
                break;
            default:
                SessionManager3.getInstance().closeSession();
        }
    }

    /**
     * Requests a fresh code for accounts that list NT_PASSPORT but are not passport-bound; the
     * resend button calls it. Only types 143 and 144 send a request, with mode two for migration
     * and mode one otherwise. Success sets countingDown, so a view rebuilt afterwards restarts the
     * timer.
     */
    private void requestSwitchAccountCode() {
        SessionManager3.getInstance().getSession(activity);
        SwitchAccountRequest request = new SwitchAccountRequest(activity, SdkContext.getInstance().getGameId(),
                account != null ? account.uid : "", account != null ? account.token : "", new BaseLoginHandler<TokenData>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
            @Override
            public void onLoginDone(String accountId, AccountInfo3 accountInfo) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                accountInfo.platform = LoginType.GUEST;
                // The success event here carries the SWITCH_ACCOUNT scene, not loginData.mode.
                dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT, accountId, accountInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alert), loginData.getCallback());

            }

            @Override
            public void onErrorCode(int status, AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                // A failed code request only shows a toast. The page and its already running
                // countdown stay as they are, and no finishing check is made first.
                DialogHelper.DialogBuilder.createToast(activity, alert.message).show();

            }

            @Override
            public void onSuccess2(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if(activity == null || activity.isFinishing()){
                    return;
                }
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode,alert),loginData.getCallback());
            }

            @Override
            public void onSuccess(TokenData retInfo) {
                SessionManager3.getInstance().closeSession();
                // Only the success path marks the countdown as pending. The resend handler starts
                // the visible timer itself, whatever the outcome.
                pageData.countingDown = true;
            }
        });
        switch (pageData.type) {
            case 143:
            case 144:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    request.useModeTwo(loginData.loginName).execute();
                } else {
                    request.useModeOne(loginData.loginName).execute();
                }
                break;
            default:
                SessionManager3.getInstance().closeSession();
        }
    }

    /**
     * Requests a fresh code through SecurityVerifyTask for all other accounts. The switch maps
     * each page type to a task variant: 102 uses type 1, 114 type 2, 112 type 3, 122 type 4, 132
     * type 5 and 142 type 11. Types 143 and 144 choose by whether the scene is migration. Any
     * unlisted type closes the session without sending.
     */
    private void requestCodeByAction() {
        SessionManager3.getInstance().getSession(activity);
        SecurityVerifyTask task = new SecurityVerifyTask(activity, SdkContext.getInstance().getGameId(),
                account != null ? account.uid : "", account != null ? account.token : "", new BaseLoginHandler<TokenData>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
            @Override
            public void onLoginDone(String accountId, AccountInfo3 accountInfo) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                accountInfo.platform = LoginType.GUEST;
                // As in the switch-account request, a login completed here is reported under the
                // SWITCH_ACCOUNT scene.
                dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT, accountId, accountInfo), loginData.getCallback());

            }

            @Override
            public void onFailure(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alert), loginData.getCallback());
            }

            @Override
            public void onErrorCode(int status, AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                DialogHelper.DialogBuilder.createToast(activity, alert.message).show();
            }

            @Override
            public void onSuccess2(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if(activity == null || activity.isFinishing()){
                    return;
                }
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode,alert),loginData.getCallback());
            }

            @Override
            public void onSuccess(TokenData retInfo) {
                SessionManager3.getInstance().closeSession();

                pageData.countingDown = true;
            }
        });
        switch (pageData.type) {
            case 102:
                task.withType1(this.loginData.loginName).execute();
                break;
            case 112:
                task.withType3(this.loginData.loginName).execute();
                break;
            case 114:
                task.withType2(this.loginData.loginName).execute();
                break;
            case 122:
                task.withType4(this.loginData.loginName).execute();
                break;
            case 132:
                task.withType5(this.loginData.loginName).execute();
                break;
            case 142:
                task.withType11(this.loginData.loginName).execute();
                break;
            case 143:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    task.withType9(loginData.loginName).execute();
                } else {
                    task.withType8(loginData.loginName).execute();
                }
                break;
            case 144:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.mode) {
                    task.withType11(loginData.loginName).execute();
                } else {
                    task.withType10(loginData.loginName).execute();
                }
                break;
            default:
                SessionManager3.getInstance().closeSession();
        }
    }

    /**
     * Disables resend and counts down from 60000 ms in 1000 ms ticks. Each tick shows whole
     * seconds through integer division; for example, 59400 ms left gives 59400 / 1000 = 59, shown
     * as "59s".
     */
    private void startCountdown() {
        if (this.resendButton != null) {
            resendButton.setEnabled(false);
        }

        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final String s = (millisUntilFinished / 1000) + "s";
                if (resendButton != null) {
                    resendButton.setTextColor(activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_countdown));
                    resendButton.setText(s);
                }
            }

            @Override
            public void onFinish() {
                if (resendButton != null) {
                    // countingDown is cleared only when the button exists. The flag and the
                    // button's restored state therefore change together.
                    pageData.countingDown = false;
                    resendButton.setEnabled(true);
                    resendButton.setTextColor(activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_send));
                    resendButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__resend));
                }
            }
        }.start();
    }

    /**
     * Does nothing if no timer was ever started. Otherwise it stops the ticks, so onFinish does
     * not run and the button keeps its last countdown text. It also clears countingDown, so a
     * rebuilt view does not restart the timer.
     */
    private void cancelCountdown() {
        if (resendTimer != null) {
            resendTimer.cancel();
            pageData.countingDown = false;
        }
    }

    /**
     * Returns a fixed key for each page type. With no current login it returns null, and for
     * unlisted types such as 111, 142 and 143 it returns an empty string. Type 144 gives one key
     * for the unbind scene and another for every other scene.
     */
    @Override
    public String getTitle() {
        if (account == null) {
            return null;
        }
        switch (pageData.type) {
            case 102:
                return "set_backup_email_verify";
            case 112:
                return "verify_backup_email_verify";
            case 114:
                return "modify_backup_email_verify";
            case 122:
                return "recover_verify";
            case 132:
                return "unbind_backup_email_verify";
            case 144:
                return LoginScene.BIND_FOR_UNBIND == loginData.mode ? "unbind_code" : "generate_transfer_code_code";
            default:
                return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The login must be loaded before the passport check and the per-type setup below, because
        // both read it.
        account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();

        if (account != null) {
            AccountInfo2 accountInfo = SdkContext.getPolicy().getAccount(account.uid);
            // passportAccount is true only when the policy has info for this uid and that info
            // reports passport binding. This flag and the NT_PASSPORT type together select the
            // bind path or the plain path in the resend and confirm handlers.
            passportAccount = (accountInfo != null && accountInfo.isPassportBound());
        }

        View view = inflater.inflate(R.layout.netease_mpay_oversea__security_mail_code_input, container, false);

        final ImageView backButton = (ImageView) view.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                controller.refreshPage();
                cancelCountdown();
                AnalyticsTracker.getInstance().logViewClicked(backButton.getContext(), "return");
            }
        }.enableCustomClick());

        TextView title = (TextView) view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(pageData.text);

        TextView safe_tips = (TextView) view.findViewById(R.id.netease_mpay_oversea__tips);
        TextView safeMail = (TextView) view.findViewById(R.id.netease_mpay_oversea__safe_mail);

        // This is the same condition that the resend and confirm handlers test. Here it only
        // chooses the hint text for type 144.
        boolean isMailAccount = account != null && account.availableTypes.contains(LoginType.NT_PASSPORT) && !passportAccount;
        // Types 112, 132, 111 and 144 read account.securityEmail, so they expect a current login.
        // Types 122, 102, 114 and 143 take the address from loginName and show it highlighted in
        // the tip line.
        switch (pageData.type) {
            case 112:
                String tips = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_edit_tips);
                email = account.securityEmail;
                safe_tips.setText(tips);
                safeMail.setText(ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__safe_mail_current, email));
                safeMail.setVisibility(View.VISIBLE);
                break;
            case 132:
                String tip = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_unbind_code_tips);
                email = account.securityEmail;
                safe_tips.setText(tip);
                safeMail.setText(ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__safe_mail_current, email));
                safeMail.setVisibility(View.VISIBLE);
                break;
            case 111:
                String tip1 = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_unbind_code_tips);
                email = account.securityEmail;
                safe_tips.setText(tip1);
                safeMail.setText(ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__safe_mail_current, email));
                safeMail.setVisibility(View.VISIBLE);
                break;
            case 122:
                // The full address is stored for the ticket JSON, while only the masked form is
                // shown to the user.
                email = this.loginData.loginName;
                String emailVerifyTips = CommonUtils.maskEmail(this.loginData.loginName);
                showTips(safe_tips, safeMail, emailVerifyTips);
                break;
            case 102:
                email = this.loginData.loginName;
                showTips(safe_tips, safeMail, email);
                break;
            case 114:
                email = this.loginData.loginName;
                showTips(safe_tips, safeMail, email);
                break;
            case 143:
                email = this.loginData.loginName;
                showTips(safe_tips, safeMail, email);
                break;
            case 144:
                // The hint depends on two choices: whether the scene is unbind, and whether the
                // account takes the bind path. That gives four strings in total.
                boolean unbinding = loginData.mode == LoginScene.BIND_FOR_UNBIND;
                String binding = unbinding ? ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_unbind_verify_email_hint) :
                        ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_verify_email_hint);
                if (isMailAccount) {
                    binding = unbinding ? ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_unbind_verify_passport_hint) : ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_verify_passport_hint);
                }
                // When the account has no security email, this falls back to the login name, so
                // the line always shows some address.
                email = account.securityEmail;
                if (TextUtils.isEmpty(email)) {
                    email = this.loginData.loginName;
                }
                safe_tips.setText(binding);

                String currentEmail = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_current_email);

                safeMail.setText(currentEmail + " " + email);
                safeMail.setVisibility(View.VISIBLE);
                break;
        }
        codeInput = (EditText) view.findViewById(R.id.netease_mpay_oversea__code_input);
        inputFields.add(codeInput);
        // Numeric input only, so the six-character check in the confirm handler counts digits.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        final TextView delete = (TextView) view.findViewById(R.id.netease_mpay_oversea__email_delete);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field has text, and it is hidden
                // initially further down.
                if (!TextUtils.isEmpty(s)) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
        });
        AnalyticsTracker.getInstance().trackViewClicked2(this.codeInput, "enter_code");
        resendButton = (TextView) view.findViewById(R.id.netease_mpay_oversea__code_retry);
        resendButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Resend clears the old code and picks the request by the same passport condition
                // as the confirm handler. It starts the countdown immediately, without waiting for
                // the server's reply.
                codeInput.setText("");
                if (account !=null && account.availableTypes.contains(LoginType.NT_PASSPORT) && !passportAccount) {
                    requestSwitchAccountCode();
                } else {
                    requestCodeByAction();
                }
                startCountdown();
                AnalyticsTracker.getInstance().logViewClicked(resendButton.getContext(), "resend");
            }
        });
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                codeInput.setText("");
            }
        });

        Button confirm = (Button) view.findViewById(R.id.netease_mpay_oversea__positive_button);
        confirm.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The input is trimmed before checking. For example, " 123456 " becomes six digits
                // and is submitted, while "12345" shows the format error. Empty input shows the
                // field's own hint as a toast.
                String code = codeInput.getText().toString().trim();

                if (TextUtils.isEmpty(code)) {
                    DialogHelper.DialogBuilder.createToast(activity, codeInput.getHint().toString()).show();
                } else if (code.length() != 6) {
                    String errorMessageSixBits = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_code_format_error);
                    DialogHelper.DialogBuilder.createToast(activity, errorMessageSixBits).show();
                } else {
                    // Type 122 always uses the ticket exchange, whatever the account's passport
                    // state.
                    if(pageData.type == 122){
                        submitEmailTicket(code);
                    } else if (account != null && account.availableTypes.contains(LoginType.NT_PASSPORT) && !passportAccount) {
                        submitBindCode(code);
                    } else {
                        submitMailCode(code);
                    }
                }
                // The "next" click is logged on every tap, including rejected input.
                AnalyticsTracker.getInstance().logViewClicked(confirm.getContext(), "next");
            }
        });

        // A request that succeeded before the view was rebuilt leaves countingDown set, which
        // starts a fresh 60-second lockout here.
        if (pageData.countingDown) {
            startCountdown();
        }

        return view;
    }

    /**
     * A non-null result navigates to the next page, then stops the timer. A null result for type
     * 144 marks the binding as changed in the policy, sends FlagData(true) through pendingTask and
     * stops the timer. A null result for any other type does nothing, so the page stays open.
     */
    private void handleLoginResult(LoginResult3 result) {
        if (result == null) {
            switch (pageData.type) {
                case 144:
                    SdkContext.getPolicy().setBindChanged(true);
                    pendingTask.send(new FlagData(true));
                    cancelCountdown();
                    break;
                default:
                    break;
            }
        } else {
            controller.navigate(result);
            cancelCountdown();
        }
    }


    @Override
    public boolean onBackPressed() {
        // Same steps as the title-bar back button, without the click logging. Returning true tells
        // the caller that the back press was consumed.
        controller.refreshPage();
        cancelCountdown();
        return true;
    }


    // Shows the send-code tip with the address highlighted and hides the second line
    private void showTips(TextView safe_tips, TextView safeMail, String emailTips) {
        int color = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_security_email_highlight);
        String content = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__safe_mail_send_code_tips, emailTips);
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // The formatted tip must contain emailTips. indexOf returns -1 otherwise, and setSpan
        // rejects a negative start. The span colours only the first match.
        int start = content.indexOf(emailTips);
        spannableString.setSpan(span, start, start + emailTips.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        Logger3.logDebug("tips:"+content);
        safe_tips.setText(spannableString);
        safeMail.setVisibility(View.GONE);
    }

    /**
     * Logs in with the user id and token returned by the ticket exchange. The token, user id and
     * supported account types are sent as request parameters under the LOGIN scene. Success and
     * logout events carry LoginScene.LOGIN, and failures show an alert while leaving the page
     * open.
     */
    protected void loginWithToken(String userId, String token) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        params.add(new NamedValue("support_account_types", SdkContext.getPolicy().getPlatformsJson(activity)));
        BaseRequestTask<AccountInfo3> loginFlow = new LoginTask(activity, SdkContext.getInstance().getGameId(),
                LoginRequestParams.create(LoginType.TOKEN, null, null, null, account !=null ? account.uid : null, true, LoginScene.LOGIN, params), false, new ResultCallback4() {
            @Override
            public void onSuccess4(final String userName, final AccountInfo3 accountInfo, final boolean isFirstLogin) {
                // When the returned account has an email, it is shown in an alert first, and the
                // dialog finishes only after the user confirms. Otherwise the dialog finishes at
                // once.
                if (!TextUtils.isEmpty(accountInfo.email)) {
                    Logger3.logDebug("Event:ApiStateImpl：onSuccess");
                    DialogHelper.DialogBuilder.createAlert(activity, accountInfo.email, null,
                            ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    SessionManager3.getInstance().closeSession();
                                    dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.LOGIN, userName, accountInfo), loginData.getCallback());
                                }
                            }).show();
                } else {
                    SessionManager3.getInstance().closeSession();
                    dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.LOGIN, userName, accountInfo), loginData.getCallback());
                }
            }

            @Override
            public void onLogout(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alert), loginData.getCallback());
            }

            @Override
            public void onFailure(int status, AlertInfo alert) {
                // As in the other handlers, the session is closed before the finishing check, so
                // it is released even when no alert can be shown.
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                DialogHelper.DialogBuilder.fromAlertInfo(activity, alert, new DialogHelper.DialogCallback() {
                    @Override
                    public void onDismiss() {

                    }
                }).show();
            }

            @Override
            public void onException(AlertInfo alert) {
                SessionManager3.getInstance().closeSession();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, alert), loginData.getCallback());
            }
        });
        // Nothing is sent until startLogin is called, and every callback above closes the session.
        loginFlow.startLogin();
    }
}
