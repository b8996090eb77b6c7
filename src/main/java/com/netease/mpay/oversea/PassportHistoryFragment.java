/*
 * Shows the remembered quick-login accounts and lets the user pick one, delete one, or log in with
 * it. onCreateView loads the current login and the account store, then bindViews builds the item
 * list, pins the last-used account and draws it in the header. The header toggles a dropdown list,
 * and dispatchTouch collapses that list on taps outside it. The item list, selectedAccount, and
 * the lastLoginType/lastAccountId pair are shared by the click handlers, the delete dialog and
 * onActivityResult. Because of that sharing, a later login failure with code 10012 or 10013
 * removes the account the user last acted on.
 */
package com.netease.mpay.oversea;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.EmailLoginPage;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.NtPassportLoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class PassportHistoryFragment extends BasePage {
    /**
     * Source of the remembered accounts; bindViews reads it, so onCreateView must set it first.
     */
    private QuickLoginAccountStore accountStore;
    /**
     * Current login; its uid is matched against each account's sdkUid to choose the pinned entry.
     */
    private LoginUser lastLoginUser;

    /**
     * Cancel event passed to onBindResult when the close button is pressed; created in
     * onCreateView before bindViews.
     */
    private LoginResultHandler.BaseEvent loginState;

    private TextView accountView;
    private TextView serverView;
    private TextView roleView;
    private ImageView avatarView;

    private RecyclerView accountList;
    private View accountContainer;

    /**
     * Backing list handed to the adapter by reference, so removeAccount edits it in place and then
     * notifies the adapter.
     */
    ArrayList<QuickLoginAdapter.QuickLoginItem> accountItems;
    QuickLoginAdapter adapter;
    /**
     * Account drawn in the header and sent on login; it becomes null only once no items remain.
     */
    private UserSession selectedAccount;
    /**
     * Last account the user selected, deleted or logged in with; onActivityResult uses these to
     * remove or re-login that account.
     */
    private int lastLoginType = LoginType.UNKNOWN.getCode();
    private String lastAccountId = null;
    /**
     * True when the policy's remember flag is off; it hides server and role, pre-checks every item
     * and drops the role from the delete prompt.
     */
    private boolean simpleMode = false;
    /**
     * Touch-down position and drag flag used by dispatchTouch to tell a tap from a drag.
     */
    private float downX, downY;
    private boolean moved = false;

    /**
     * Drops every list item whose session uid equals uid, so duplicates all go. It repairs the
     * selection and leaves the page when nothing is left. The header is not redrawn here, so
     * callers follow with showAccount(selectedAccount).
     */
    private void removeAccount(String uid) {
        Logger3.logDebug("key:" + uid);
        new ServiceFactory(activity, appKey).getQuickLoginService().hasAccount(uid);
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        Iterator<QuickLoginAdapter.QuickLoginItem> iterator = accountItems.iterator();
        while (iterator.hasNext()) {
            QuickLoginAdapter.QuickLoginItem item = iterator.next();
            UserSession session = item.account;
            if (session != null) {
                if (session.uid.equals(uid)) {
                    iterator.remove();
                }
            }
        }
        // Example: items [A, B, C] with B selected; removing B leaves [A, C], so A becomes
        // selected.
        if (selectedAccount != null && selectedAccount.uid.equals(uid)) {
            if (!accountItems.isEmpty()) {
                selectedAccount = accountItems.get(0).account;
            } else {
                selectedAccount = null;
            }
        }

        // The adapter is null until bindViews creates it, so a removal before that only edits the
        // list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // With no accounts left the page cannot log in, so it asks the listener to fall back to
        // auto login.
        if (accountItems.isEmpty()) {
            selectedAccount = null;
            dismissLoginPopup();
        }
    }

    /**
     * Asks the listener for auto login; it does nothing when no listener is set.
     */
    private void dismissLoginPopup() {
        if (null != pageData.loginListener) {
            pageData.loginListener.onAutoLoginRequested();
        }
    }

    /**
     * Builds the item list before the first showAccount and creates the adapter last, once
     * accountList has been looked up.
     */
    private void bindViews(ViewGroup root) {
        View closeButton = root.findViewById(R.id.netease_mpay_oversea__close);
        if (null != closeButton) {
            // INVISIBLE rather than GONE keeps the button's space in the layout when the channel
            // is allowed.
            closeButton.setVisibility(SdkContext.getInstance().isChannelAllowed(loginData.getLoginType().getCode()) ? View.INVISIBLE : View.VISIBLE);
            closeButton.setOnClickListener(new CustomClickListener() {

                @Override
                protected void onCustomClick(View v) {
                    if (null != pageData.loginListener) {
                        pageData.loginListener.onBindResult(loginState);
                    }
                }
            }.enableCustomClick());
        }

        View backButton = root.findViewById(R.id.netease_mpay_oversea__back);
        // The back button is shown only when a group is set, but its listener is attached either
        // way.
        if ((TextUtils.isEmpty(pageData.group))) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new CustomClickListener() {

            @Override
            public void onCustomClick(View v) {
                if (pageData.loginListener != null) {
                    pageData.loginListener.onAutoLoginRequested();
                }
            }
        });

        View title = root.findViewById(R.id.netease_mpay_oversea__title);
        // The logo changes only for the two passport variants; otherwise the layout's default
        // background stays.
        if (LoginType.NT_PASSPORT.isLongyiPassport()) {
            title.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_logo_longeplay));
        } else if (LoginType.NT_PASSPORT.isEnyiPassport()) {
            title.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_logo_envoy));
        }

        accountItems = new ArrayList<>();
        // Null accounts, placeholder accounts and disabled accounts are skipped.
        for (String key : accountStore.getAccounts()) {
            UserSession account = accountStore.getAccount(key);
            if (account != null && !account.isPlaceholder() && account.enabled) {
                QuickLoginAdapter.QuickLoginItem item = new QuickLoginAdapter.QuickLoginItem();
                // If several accounts match, each one is marked pinned and the last one seen
                // becomes selected.
                item.pinned = (null != lastLoginUser) && lastLoginUser.uid.equals(account.sdkUid);
                if (item.pinned) {
                    selectedAccount = account;
                }
                item.checked = simpleMode;
                item.loginType = LoginType.fromCode(account.loginType);

                item.account = account;
                accountItems.add(item);
            }
        }

        // With no pinned match, the first listed account is selected.
        if (selectedAccount == null && !accountItems.isEmpty()) {
            selectedAccount = accountItems.get(0).account;
        }

        accountView = (TextView) root.findViewById(R.id.netease_mpay_oversea__account);
        serverView = (TextView) root.findViewById(R.id.netease_mpay_oversea__server);
        roleView = (TextView) root.findViewById(R.id.netease_mpay_oversea__role);
        avatarView = (ImageView) root.findViewById(R.id.netease_mpay__login_user_avatar);

        accountList = (RecyclerView) root.findViewById(R.id.netease_mpay_oversea__quick_login_list);

        View more = root.findViewById(R.id.netease_mpay_oversea__more);
        more.setOnClickListener(new UiUtils.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (pageData.loginListener != null) {
                    pageData.loginListener.onChannelSelected(loginData.loginType);
                }
            }
        });

        // This is safe to call before accountContainer is found, because it only touches the views
        // looked up above; a null selection draws nothing.
        showAccount(selectedAccount);

        accountContainer = root.findViewById(R.id.netease_mpay_oversea__account_content);
        // Each header tap flips the dropdown between VISIBLE and GONE.
        accountContainer.setOnClickListener(new UiUtils.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (accountList != null && accountList.getVisibility() != View.VISIBLE) {
                    accountList.setVisibility(View.VISIBLE);
                } else {
                    accountList.setVisibility(View.GONE);
                }
            }
        });

        // 登录按钮
        View login = root.findViewById(R.id.netease_mpay_oversea__positive_button);
        if (LoginType.NT_PASSPORT.isLongyiPassport()) {
            login.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_longe_btn));
        } else if (LoginType.NT_PASSPORT.isEnyiPassport()) {
            login.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_envoy_btn));
        } else {
            login.setBackgroundResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__login_passport_btn));
        }
        login.setOnClickListener(new UiUtils.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (pageData.loginListener != null) {
                    // Records the account before handing it off so that a failure reported in
                    // onActivityResult knows which entry to remove.
                    lastLoginType = selectedAccount.loginType;
                    lastAccountId = selectedAccount.uid;
                    pageData.loginListener.onQuickLoginResult(selectedAccount);
                }
            }
        });

        adapter = new QuickLoginAdapter(activity, accountItems, new QuickLoginAdapter.Listener2() {
            @Override
            public void onDelete(int position, UserSession account) {
                // Deletion is recorded as the last action too; the item is removed only if the
                // user confirms in the dialog.
                lastLoginType = account.loginType;
                lastAccountId = account.uid;
                confirmDelete(account);
                AnalyticsTracker.getInstance().trackButtonClick(activity, "remember_account_list", "remember_account_list_delete");
            }

            @Override
            public void onSelect(int position, UserSession account) {
                // Picking an item selects it, collapses the dropdown and redraws the header.
                lastLoginType = account.loginType;
                lastAccountId = account.uid;
                selectedAccount = account;
                accountList.setVisibility(View.GONE);
                showAccount(account);
            }
        });
        accountList.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        accountList.setLayoutManager(manager);
        // Draws a divider drawable between rows of the vertical list.
        accountList.addItemDecoration(new DividerItemDecoration(activity, R.drawable.netease_mpay_oversea__login_userlist_line));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastLoginUser = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
        accountStore = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService();
        View root = inflater.inflate(R.layout.netease_mpay_oversea__passport_history,
                container, false);
        loginState = new LoginResultHandler.CancelEvent(LoginScene.LOGIN_BIND);
        simpleMode = !SdkContext.getPolicy().getLoginFlags().remember;
        bindViews((ViewGroup) root);
        return root;
    }

    /**
     * Builds the prompt from the nickname and adds the role in parentheses only outside simple
     * mode and when the role is neither empty nor "--". Example: nickname Kai with role Mage gives
     * "Kai (Mage)", and with role "--" gives "Kai". Only the confirm button removes the account;
     * cancel only logs analytics.
     */
    private void confirmDelete(final UserSession account) {
        if (account == null) return;
        StringBuilder msg = new StringBuilder();
        msg.append(account.nickName);
        if (!simpleMode && !TextUtils.isEmpty(account.roleName) && !account.roleName.equals("--")) {
            msg.append(" (").append(account.roleName).append(")");
        }
        AnalyticsTracker.getInstance().trackPageSwitch(activity, "remember_account_list_confirm");
        ConfirmDialog.showConfirmDialog(activity, LoginType.fromCode(account.loginType), msg.toString(),
                ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login_delete_warning),
                ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeAccount(account.uid);
                        // removeAccount may have moved the selection to another account, so the
                        // header is redrawn.
                        showAccount(selectedAccount);
                        AnalyticsTracker.getInstance().trackButtonClick(activity, "remember_account_list_confirm", "remember_account_list_confirm_yes");
                    }
                },
                ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, "remember_account_list_confirm", "remember_account_list_confirm_no");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 27, a cancel that carries a FailureEvent shows its alert, and a login
        // success finishes the dialog with the caller's callback.
        if (27 == requestCode) {
            final LoginResultHandler.BaseEvent event = dialog.parseResult(data);
            if (event != null && LoginResultHandler.EventType.CANCEL == event.eventType) {
                if (event instanceof LoginResultHandler.FailureEvent) {
                    final LoginResultHandler.FailureEvent failure = (LoginResultHandler.FailureEvent) event;
                    final AlertInfo alertInfo = failure.error;
                    Logger3.logDebug("Login Failed:" + failure.error.code);
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, failure.error, new DialogHelper.DialogCallback() {
                        @Override
                        public void onDismiss() {
                            // After the alert closes, codes 10012 and 10013 remove the last-acted
                            // account and redraw the header; other codes leave the list unchanged.
                            switch (alertInfo.code) {
                                case 10012:
                                case 10013: {
                                    removeAccount(lastAccountId);
                                    showAccount(selectedAccount);
                                }
                            }
                        }
                    }).show();
                }
            } else if (event != null && LoginResultHandler.EventType.LOGIN_SUCCESS == event.eventType) {
                dialog.finishWithResult(event, loginData.getCallback());
            }
        } else if (30 == requestCode) {
            final LoginResultHandler.BaseEvent event = dialog.parseResult(data);
            if (event != null && LoginResultHandler.EventType.CANCEL == event.eventType) {
                if (event instanceof LoginResultHandler.FailureEvent) {
                    final LoginResultHandler.FailureEvent failure = (LoginResultHandler.FailureEvent) event;
                    final AlertInfo alertInfo = failure.error;
                    Logger3.logDebug("Login Failed:" + failure.error.code);
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, failure.error, new DialogHelper.DialogCallback() {
                        @Override
                        public void onDismiss() {
                            switch (alertInfo.code) {
                                case 10012:
                                case 10013: {
                                    removeAccount(lastAccountId);
                                    showAccount(selectedAccount);
                                }
                            }
                        }
                    }).show();
                }
            } else if (event != null && LoginResultHandler.EventType.LOGOUT == event.eventType) {
                // If the logout came from QUICK_LOGIN and the recorded login type is known,
                // allowed and offered by the policy, a guide login for that type is started. Email
                // and the passport family get dedicated pages; any other type goes to the type-30
                // launcher. Only the passport page receives the current callback.
                LoginType type = LoginType.fromCode(lastLoginType);
                if (type != LoginType.UNKNOWN && event.loginMode == LoginScene.QUICK_LOGIN
                        && SdkContext.getInstance().isChannelAllowed(lastLoginType)
                        && SdkContext.getPolicy().hasPlatform(type)) {
                    if (type.isNtEmail()) {
                        EmailLoginPage emailLoginPage = new EmailLoginPage(activity, controller, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null).setLoginType(type), new LoginResultHandler(activity, false));
                        emailLoginPage.startLogin();
                    } else if (type.isNtPassportFamily()) {
                        NtPassportLoginPage ntPassportLoginPage = new NtPassportLoginPage(activity, controller, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, loginData.getCallback()).setLoginType(type), new LoginResultHandler(activity, false));
                        ntPassportLoginPage.startLogin();
                    } else {
                        MpayLauncher.openFlowType30(activity, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null));
                    }
                } else {
                    // Otherwise, a logout raised from the guide scene re-checks the channel using
                    // the LogoutEvent's own code instead of lastLoginType, then dispatches by type
                    // the same way.
                    if (type != LoginType.UNKNOWN && event.loginMode == LoginScene.QUICK_LOGIN_GUIDE
                            && SdkContext.getInstance().isChannelAllowed(((LoginResultHandler.LogoutEvent) event).code)
                            && SdkContext.getPolicy().hasPlatform(LoginType.fromCode(((LoginResultHandler.LogoutEvent) event).code))) {
                        if (LoginType.fromCode(((LoginResultHandler.LogoutEvent) event).code).isNtEmail()) {
                            EmailLoginPage emailLoginPage = new EmailLoginPage(activity, controller, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null).setLoginType(LoginType.fromCode(((LoginResultHandler.LogoutEvent) event).code)), new LoginResultHandler(activity, false));
                            emailLoginPage.startLogin();
                        } else if (LoginType.fromCode(((LoginResultHandler.LogoutEvent) event).code).isNtPassportFamily()) {
                            NtPassportLoginPage ntPassportLoginPage = new NtPassportLoginPage(activity, controller, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null).setLoginType(LoginType.fromCode(((LoginResultHandler.LogoutEvent) event).code)), new LoginResultHandler(activity, false));
                            ntPassportLoginPage.startLogin();
                        } else {
                            MpayLauncher.openFlowWithType(activity, ((LoginResultHandler.LogoutEvent) event).code, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null));
                        }
                    } else {
                        // In the remaining cases the error is forced to show as a dialog. If the
                        // event is not a FailureEvent the cast throws, the empty catch swallows
                        // it, and nothing is shown.
                        try {
                            ((LoginResultHandler.FailureEvent) event).error.alerter = AlerterType.DIALOG;
                            DialogHelper.DialogBuilder.fromAlertInfo(activity, ((LoginResultHandler.FailureEvent) event).error, null).show();
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (event != null && LoginResultHandler.EventType.LOGIN_SUCCESS == event.eventType) {
                dialog.finishWithResult(event, loginData.getCallback());
            }
        }
    }

    /**
     * Draws an account in the header; null leaves the current contents untouched. The icon comes
     * from the login type, and outside simple mode server and role are shown as "label:  value".
     */
    private void showAccount(UserSession account) {
        if (account == null) {
            return;
        }

        ChannelItem.ChannelDisplay item = ChannelItem.createIconInfo(activity, LoginType.fromCode(account.loginType), true);
        avatarView.setImageDrawable(item.getIcon());
        accountView.setText(account.nickName);
        if (simpleMode) {
            serverView.setVisibility(View.GONE);
            roleView.setVisibility(View.GONE);
        } else {
            String server = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login_server);
            String role = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login_role);
            serverView.setText(server + ":  " + account.serverName);
            roleView.setText(role + ":  " + account.roleName);
        }
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Example: down at (100,100) and a move to (118,124) gives sqrt(324+576) = 30,
                // which is not above 30, so it is still a tap; a move to (121,124) gives about
                // 31.9 and counts as a drag.
                float dis = (float) Math.sqrt(Math.pow(event.getX() - downX, 2) + Math.pow(event.getY() - downY, 2));
                if (dis > 30.0F) {
                    moved = true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                // Only an undragged release while the list is visible can close it; taps on the
                // header are left to its own toggle listener.
                if (!moved && accountList != null && accountList.getVisibility() == View.VISIBLE) {
                    if (!UiUtils.isTouchInside(accountList, event) &&
                            !UiUtils.isTouchInside(accountContainer, event)) {
                        accountList.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        // Returns a fixed key rather than a localized string.
        return "remember_account";
    }

}
