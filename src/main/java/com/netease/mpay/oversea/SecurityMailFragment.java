/*
 * Shows the security-email page for the current login: a line with the email, if one is set, and a
 * list of flows to set or modify it, restore the account and, with SMS enabled, unbind it.
 * accountInfo is loaded in onCreateView and reloaded after a login success, and refreshItems
 * rebuilds the shared items list from it each time. Each flow's select callback first passes a
 * check, such as a login-blocked hint dialog, an email login page or a guest identity flow, before
 * proceed hands the item to controller.navigate. onActivityResult handles request code 27, either
 * ending the dialog with a logout event or reloading the login and the list.
 */
package com.netease.mpay.oversea;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.EmailLoginPage;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.NtPassportLoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.LoginFlow;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

/**
 * 安全邮箱页面.
 */
public class SecurityMailFragment extends BasePage {

    /**
     * Current login from the login service, possibly null; every use here checks it first.
     */
    private LoginUser accountInfo;

    private View view;
    private RecyclerView recyclerView;
    /**
     * The same list instance the adapter holds, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<LoginResult3> items;
    private SecurityMailAdapter adapter;

    private void refreshItems() {
        // Returns before onCreateView has inflated the view.
        if (null == view) {
            return;
        }
        TextView safeMail = (TextView) view.findViewById(R.id.netease_mpay_oversea__safe_mail);
        if (items == null) {
            items = new ArrayList<LoginResult3>();
        } else {
            items.clear();
        }
        // With an email set, the rows are modify, restore and, if SMS is enabled, unbind; without
        // one they are set-email and restore, so the list has 2 or 3 rows.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.securityEmail)) {
            safeMail.setVisibility(View.VISIBLE);
            safeMail.setText(ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__safe_mail_current,
                    accountInfo.securityEmail));
            items.add(SecurityEmailFlows.createModifyEmailFlow(activity, loginData, new LoginResult3.SelectCallback() {
                @Override
                public void onSelect(LoginResult3 item) {
                    replaceWithPassport(item);
                }
            }));
        } else {
            safeMail.setVisibility(View.GONE);
            items.add(SecurityEmailFlows.createEmailSettingFlow(activity, loginData, new LoginResult3.SelectCallback() {
                @Override
                public void onSelect(LoginResult3 item) {
                    bindEmail(item);
                }
            }));
        }
        items.add(SecurityEmailFlows.createRestoreAccountFlow(activity, loginData, new LoginResult3.SelectCallback() {
            @Override
            public void onSelect(LoginResult3 item) {
                verifyIdentity(item);
            }
        }));
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.securityEmail) && SdkContext.getPolicy().isSmsEnabled()) {
            items.add(SecurityEmailFlows.createUnbindFlow(activity, loginData, new LoginResult3.SelectCallback() {
                @Override
                public void onSelect(LoginResult3 item) {
                    proceed(item);
                }
            }));
        }

        // Null on the first call from onCreateView, which runs before the adapter exists; calls
        // after a login result notify it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void bindEmail(final LoginResult3 item) {
        if (SdkContext.getPolicy().isLoginBlocked()) {
            // A passport account is one whose available types include NT_PASSPORT but whose policy
            // record shows no bound passport; a null accountInfo counts as not one.
            boolean passportAccount = false;
            if (accountInfo != null) {
                AccountInfo2 account = SdkContext.getPolicy().getAccount(accountInfo.uid);
                boolean hasPassport = account != null && account.isPassportBound();
                passportAccount = accountInfo.availableTypes.contains(LoginType.NT_PASSPORT) && !hasPassport;
            }
            final String userConfirm = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
            String message = ResourceUtil.getString(activity,
                    passportAccount ? R.string.netease_mpay_oversea__backup_email_replace_with_passport_hint
                            : R.string.netease_mpay_oversea__backup_email_guide_to_bind_passport_hint);
            final boolean replace = passportAccount;
            // Only a hint dialog is shown while login is blocked; confirming starts a passport
            // login in the SECURITY_EMAIL_BIND scene only for a non-passport account.
            DialogHelper.DialogBuilder.createSingleButtonDialog(activity, message, userConfirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!replace) {
                                // 去绑定通行证
                                TransmissionData.LoginData intentData = new TransmissionData.LoginData(
                                        LoginScene.SECURITY_EMAIL_BIND, null).setLoginType(LoginType.NT_PASSPORT);
                                new NtPassportLoginPage(activity, controller, intentData,
                                        new LoginResultHandler(activity, false)).startLogin();
                            }
                        }
                    }).show();
        } else {
            // With login not blocked, an NT_EMAIL platform sends the user to the email login page;
            // without it the flow's own page opens.
            if (SdkContext.getPolicy().hasPlatform(LoginType.NT_EMAIL)) {
                new EmailLoginPage(activity, controller,
                        new TransmissionData.LoginData(LoginScene.SECURITY_EMAIL_BIND, null).setLoginType(LoginType.NT_EMAIL),
                        new LoginResultHandler(activity, false)).startLogin();
            } else {
                proceed(item);
            }
        }
    }

    private void replaceWithPassport(LoginResult3 item) {
        boolean passportAccount = false;
        if (accountInfo != null) {
            AccountInfo2 account = SdkContext.getPolicy().getAccount(accountInfo.uid);
            boolean hasPassport = account != null && account.isPassportBound();
            passportAccount = accountInfo.availableTypes.contains(LoginType.NT_PASSPORT) && !hasPassport;
        }
        // Modifying is refused with a hint only when login is blocked and the account is a
        // passport account; that dialog's button has no action.
        if (SdkContext.getPolicy().isLoginBlocked() && passportAccount) {
            final String userConfirm = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
            String message = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__backup_email_replace_with_passport_hint);
            DialogHelper.DialogBuilder.createSingleButtonDialog(activity, message, userConfirm,
                    null).show();
        } else {
            proceed(item);
        }
    }

    private void startVerify(AlertInfo error) {
        // Drops the result if the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Ends the hosting dialog with a logout event that carries this page's login mode and the
        // error.
        dialog.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, error), loginData.getCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        accountInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                .getLoginService().getCurrentLogin();

        view = inflater.inflate(R.layout.netease_mpay_oversea__security_mail_home, container, false);

        final ImageView backButton = (ImageView) view.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Back, here and in onBackPressed, calls controller.refreshPage.
                controller.refreshPage();
                AnalyticsTracker.getInstance().logViewClicked(backButton.getContext(), "return");
            }
        }.enableCustomClick());

        TextView title = (TextView) view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail));

        // Fills items before the adapter is created, so the adapter is built on a filled list.
        refreshItems();

        recyclerView = view.findViewById(R.id.netease_mpay_oversea__safe_mail_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__padding_4);
        // One span gives no side insets, only padding_4 below each row except the last.
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, spacing, spacing));

        adapter = new SecurityMailAdapter(activity, items);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public boolean onBackPressed() {
        controller.refreshPage();
        return true;
    }

    private void verifyIdentity(final LoginResult3 item) {
        // A guest is matched by enum identity or by code; only guests go through the identity
        // flow, while others and a null accountInfo navigate at once.
        if (accountInfo != null && (LoginType.GUEST == accountInfo.loginType || LoginType.GUEST.getCode() == accountInfo.loginType.getCode())) {
            LoginFlow flow = new LoginFlow();
            String gameId = SdkContext.getInstance().getGameId();
            LoginFlow.LoginFlowListener listener = new LoginFlow.LoginFlowListener() {
                @Override
                public void onFailure(AlertInfo error) {
                    // Every outcome closes the session first; a failure then shows the error if
                    // the activity is still alive, with a confirm that does nothing.
                    SessionManager3.getInstance().closeSession();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, error, new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                }

                @Override
                public void onCancel() {
                    SessionManager3.getInstance().closeSession();
                }

                @Override
                public void onVerified() {
                    // Only a verified identity continues to the chosen flow.
                    SessionManager3.getInstance().closeSession();
                    proceed(item);
                }
            };
            flow.start(activity, gameId, loginData.mode, accountInfo, listener);
        } else {
            proceed(item);
        }
    }

    private void proceed(LoginResult3 item) {
        controller.navigate(item);
    }

    @Override
    public String getTitle() {
        // Returns a title key, not display text, chosen by whether an email is set.
        return (accountInfo != null && !TextUtils.isEmpty(accountInfo.securityEmail)) ? "backup_email_set" : "backup_email_unset";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger3.logDebug("onActivityResult");

        // Only request code 27 is handled; a null event or any other event type is ignored.
        if (27 == requestCode) {
            LoginResultHandler.BaseEvent event = dialog.parseResult(data);
            if (event == null) {
                return;
            }
            if (LoginResultHandler.EventType.LOGOUT == event.eventType) {
                // The LOGOUT event is read as a FailureEvent to reach its error.
                LoginResultHandler.FailureEvent failureEvent = (LoginResultHandler.FailureEvent) event;
                startVerify(failureEvent.error);
            } else if (LoginResultHandler.EventType.LOGIN_SUCCESS == event.eventType) {
                Logger3.logDebug("onActivityResult:Success");
                // On login success the policy is marked as logging out, the login is reloaded and
                // the rows are rebuilt for the new email state.
                SdkContext.getPolicy().setLoggingOut(true);
                accountInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                        .getLoginService().getCurrentLogin();
                refreshItems();
            }

        }
    }
}
