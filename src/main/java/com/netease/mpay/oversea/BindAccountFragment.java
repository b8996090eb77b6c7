/*
 * Shows the signed-in account's linked login channels and lets the user link or unlink them. On
 * creation the page loads the current account (by quick-login name in anonymous mode, otherwise
 * the current login) and calls submitBind. That call fetches an AccountInfo2 record, caches it in
 * the SdkContext policy, and then either jumps straight into a bind flow or builds the lists
 * through refreshViews. Linking goes through onBindClick and startBindFlow; unlinking goes through
 * onUnbindClick, optional identity verification and unbindAccount. Both routes write back to the
 * cached record and rebuild the lists from it with refreshLists. The email and passport rows are
 * drawn apart from the two grids.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

/**
 * 账号绑定/解绑页面
 */

public class BindAccountFragment extends BasePage {

    /**
     * Scene passed into every cancel and logout event this page finishes with.
     */
    private static final LoginScene bindScene = LoginScene.BIND_USER;

    private View rootView;
    private View bindLine;
    private View marginView;
    private RecyclerView unbindRecyclerView;
    private RecyclerView boundRecyclerView;
    private BindListAdapter unbindAdapter;
    private BindListAdapter boundAdapter;
    /**
     * The same list objects are handed to the adapters, so later refreshes clear and refill them
     * in place rather than replacing them.
     */
    private ArrayList<ChannelItem<ChannelItem.ChannelOption>> unbindItems;
    private ArrayList<ChannelItem<ChannelItem.ChannelOption>> boundItems;

    /**
     * Set while the lists are built and read later by onBindClick to choose the upgrade hint text.
     */
    private boolean hasEmailBound = false;
    private boolean hasPassportBound = false;
    /**
     * Current account (uid, token, login type, available types, security email). It is reloaded
     * after each bind round trip and is read by nearly every method.
     */
    private LoginUser accountInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.netease_mpay_oversea__bind, container, false);
        TextView title = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        ImageView backImage = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        // The back arrow does the same as the system back key: it asks the controller to refresh
        // the page stack.
        backImage.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                controller.refreshPage();
            }
        }.enableCustomClick());
        bindLine = rootView.findViewById(R.id.netease_mpay_oversea__bind_line);
        marginView = rootView.findViewById(R.id.netease_mpay_oversea__margin);

        // The back arrow shows only when the current page belongs to a non-empty group and the
        // login data asks for prompts. Otherwise the page has no in-page way back.
        backImage.setVisibility(!TextUtils.isEmpty(controller.getCurrentPage().group) && loginData.showPrompt ? View.VISIBLE : View.GONE);
        title.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__bind_account));

        // The content stays hidden until submitBind succeeds and refreshViews calls
        // showContentView, so no stale list is shown while the request runs.
        hideContentView(rootView);
        TextView bindTips = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__bind_tips);
        // The tip line takes its text from the policy's token bundle. It is hidden when there is
        // no bundle or its accessToken string is empty.
        LoginSessionState.TokenBundle bind = SdkContext.getPolicy().getAuthMode();
        if (bind != null && !TextUtils.isEmpty(bind.accessToken)) {
            bindTips.setText(bind.accessToken);
            bindTips.setVisibility(View.VISIBLE);
        } else {
            bindTips.setVisibility(View.GONE);
        }
        loadAccountInfo();
        // With no stored account there is nothing to list, so the dialog closes with a cancel
        // event for the bind scene.
        if (accountInfo == null) {
            dialog.finishWithResult(new LoginResultHandler.CancelEvent(bindScene), loginData.getCallback());
        } else {
            submitBind(accountInfo.uid, accountInfo.token);
        }
        return rootView;
    }

    /**
     * Sends the account key and token with the current login type and reports the outcome through
     * the handler below. Every callback first returns early if the activity is gone or finishing,
     * so no dialog or result is posted to a dead screen.
     */
    protected void submitBind(final String accountKey, String accessToken) {
        new AccountLoginTask4(activity, SdkContext.getInstance().getGameId(), loginData.mode, accountKey, accessToken, accountInfo.loginType, false, new BaseLoginHandler<AccountInfo2>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
            @Override
            public void onSuccess(final AccountInfo2 result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                loadAccountInfo();
                // The record must be cached under the account key before refreshViews or
                // onBindClick runs, because both read it back from the policy by uid.
                SdkContext.getPolicy().putAccount(accountKey, result);
                // When the page was opened for one loginable channel, it removes itself and starts
                // that channel's bind flow at once instead of showing the lists.
                if (loginData.getLoginType() != null && loginData.getLoginType().isLoginable()) {
                    controller.removePage(controller.getCurrentPage());
                    onBindClick(loginData.getLoginType());
                } else {
                    refreshViews();
                }
            }

            @Override
            public void onErrorCode(int errorCode, AlertInfo error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // A server error is shown as an alert. Confirming it closes the dialog with a
                // close-view event that carries the policy's auto-login flag.
                DialogHelper.DialogBuilder.fromAlertInfo(activity, error, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        dialog.finishWithResult(new LoginResultHandler.CloseViewEvent(SdkContext.getPolicy().isAutoLogin()), loginData.getCallback());
                    }
                }).show();
            }

            @Override
            public void onSuccess2(AlertInfo error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // onSuccess2 and onFailure both end the session with a logout event that carries
                // the error.
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(bindScene, error), loginData.getCallback());
            }

            @Override
            public void onFailure(AlertInfo error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(bindScene, error), loginData.getCallback());
            }

            @Override
            public void onLoginDone(String gameId, AccountInfo3 userInfo) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                loadAccountInfo();
                // The returned user is marked as a guest platform and reported as a switch-account
                // login success.
                userInfo.platform = LoginType.GUEST;
                dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT,
                        gameId, userInfo), loginData.getCallback());
            }
        }).execute();
    }

    /**
     * Anonymous mode looks the account up in the quick-login store by loginData.loginName and
     * converts it; a missing entry leaves accountInfo null. Other modes take the login service's
     * current login as is.
     */
    private void loadAccountInfo() {
        if (LoginScene.isAnonymous(loginData.mode)) {
            QuickLoginAccountStore accounts = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService();
            UserSession account = accounts.getAccount(loginData.loginName);
            accountInfo = (account == null ? null : account.toLoginResult());
        } else {
            LoginManager2 accounts = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService();
            accountInfo = accounts.getCurrentLogin();
        }
    }

    /**
     * Plain two-button confirmation. Only the confirm button runs unbindAccount; cancel just
     * closes the dialog.
     */
    private void showUnbindConfirm(final LoginType channel) {

        DialogHelper.DialogBuilder.createDialog(activity, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__unbind_warning),
                ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindAccount(channel);
                    }
                },
                ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Asks the server to detach the channel from the account identified by uid and token.
     */
    private void unbindAccount(final LoginType channel) {
        new LoginTask2(activity, SdkContext.getInstance().getGameId(), accountInfo.uid, accountInfo.token, channel, new BaseLoginHandler<LoginChannelInfo>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {

            @Override
            public void onSuccess(LoginChannelInfo result) {
                // On success it marks the binding as changed and takes the server's new method
                // list as availableTypes. It removes the channel from both the login and bound
                // lists of the cached record, stores the record back, and rebuilds the lists from
                // it.
                DialogHelper.DialogBuilder.createToast(activity, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__unbind_success)).show();
                SdkContext.getPolicy().setBindChanged(true);
                accountInfo.availableTypes = result.getMethods();
                AccountInfo2 info2 = SdkContext.getPolicy().getAccount(accountInfo.uid);
                info2.loginTypes.remove(channel);
                info2.boundTypes.remove(channel);
                SdkContext.getPolicy().putAccount(accountInfo.uid, info2);
                refreshLists();
            }

            @Override
            public void onErrorCode(int errorCode, AlertInfo error) {
                // An error code only shows an alert; the page and lists stay as they were.
                DialogHelper.DialogBuilder.fromAlertInfo(activity, error, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                    }
                }).show();
            }

            @Override
            public void onSuccess2(AlertInfo error) {
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(bindScene, error), loginData.getCallback());
            }

            @Override
            public void onLoginDone(String gameId, AccountInfo3 userInfo) {
                // As in submitBind, a completed login is reported as a guest-platform
                // switch-account success.
                userInfo.platform = LoginType.GUEST;
                dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT,
                        gameId, userInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(AlertInfo error) {
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(bindScene, error), loginData.getCallback());
            }
        }).execute();
    }

    /**
     * Builds the passport management URL from the game id, the device session id, the platform
     * name and the account's uid and token. With no stored device the session id is an empty
     * string.
     */
    private String getAccountUrl() {
        DeviceManager deviceService = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getDeviceService();
        SerializedBundle bundle = deviceService.getDevice();
        return PassportManageRequest.buildPassportUrl(activity
                , SdkContext.getInstance().getGameId(), (bundle == null ? "" : bundle.sessionId)
                , SdkContext.getPolicy().getPlatform().getName(), accountInfo.uid, accountInfo.token);
    }


    /**
     * Runs the full build (grid managers, spacing, adapters) only the first time, while
     * unbindRecyclerView is still null. Later calls only refill the existing lists through
     * refreshLists.
     */
    private void refreshViews() {
        showContentView(rootView);
        if (unbindRecyclerView == null) {
            AccountInfo2 info = SdkContext.getPolicy().getAccount(accountInfo.uid);
            unbindItems = new ArrayList<>();
            boundItems = new ArrayList<>();
            hasEmailBound = false;
            hasPassportBound = false;
            ArrayList<LoginSessionState.LoginChannel> enableAccounts = SdkContext.getPolicy().getPlatformList();
            ArrayList<LoginType> extraAccounts = new ArrayList<>();
            LoginType boundNtPassport = null;
            LoginType boundNtEmail = null;
            boolean ntEmailEnableChangeEmail = true;
            boolean ntPassportEnableChangePwd = true;

            // With migration enabled, every type already bound to the account is listed first,
            // except guest and inherit. Each one is added to extraAccounts so that the platform
            // loop below skips it.
            boolean isNeedInheriteLoginType = SdkContext.getPolicy().isMigrateEnabled();
            if (isNeedInheriteLoginType) {
                for (LoginType bind : info.boundTypes) {
                    if (LoginType.GUEST == bind || LoginType.INHERIT == bind) {
                        continue;
                    }
                    // Finds this type's entry in the platform list, if any. A bound type missing
                    // from the list still gets a row; it just isn't disabled on that ground.
                    LoginSessionState.LoginChannel singleUse = null;
                    for (LoginSessionState.LoginChannel task : enableAccounts) {
                        if (bind == task.key) {
                            singleUse = task;
                            break;
                        }
                    }
                    extraAccounts.add(bind);
                    if (bind.isNtEmail()) {
                        hasEmailBound = true;
                        boundNtEmail = bind;
                        // The email row's change action is allowed only when a platform entry
                        // exists and is single-use. For example, an email type absent from the
                        // platform list yields false and hides the reset link.
                        ntEmailEnableChangeEmail = singleUse != null && singleUse.singleUse;
                    } else if (bind.isNtPassportFamily()) {
                        hasPassportBound = true;
                        boundNtPassport = bind;
                        ntPassportEnableChangePwd = singleUse != null && singleUse.singleUse;
                    } else {
                        // Other bound rows start out enabled according to isVerifyRequired. They
                        // are forced off when the platform entry is not single-use, when the type
                        // is one of the excluded kinds, or when the app WeChat or TikTok needs is
                        // not installed.
                        boolean enabled = SdkContext.getPolicy().isVerifyRequired();
                        if ((singleUse != null && !singleUse.singleUse)
                                || LoginType.UNKNOWN == bind
                                || LoginType.GAME_CENTER == bind
                                || LoginType.EPIC == bind
                                || LoginType.PN == bind
                                || (LoginType.WECHAT == bind && !GoogleLoginSupport.isWechatInstalled(activity))
                                || (LoginType.TIKTOK == bind && !GoogleLoginSupport.isTiktokInstalled(activity))) {
                            enabled = false;
                        }
                        ChannelItem.ChannelDisplay displayInfo = ChannelItem.createIconInfo(activity, bind, false);

                        final ChannelItem.ChannelOption option = new ChannelItem.ChannelOption(displayInfo, info.getDisplayName(bind), true, enabled);
                        boundItems.add(new ChannelItem<>(bind, option));
                    }
                }
            }
            // Second pass over the platform list: only single-use channels, minus the excluded
            // kinds, uninstalled apps, and anything the migration pass already listed.
            for (LoginSessionState.LoginChannel task : enableAccounts) {
                LoginType bind = task.key;
                if (task.singleUse
                        && LoginType.GUEST != bind
                        && LoginType.INHERIT != bind
                        && LoginType.UNKNOWN != bind
                        && LoginType.GAME_CENTER != bind
                        && LoginType.EPIC != bind
                        && LoginType.PN != bind
                        && (LoginType.WECHAT != bind || GoogleLoginSupport.isWechatInstalled(activity))
                        && (LoginType.TIKTOK != bind || GoogleLoginSupport.isTiktokInstalled(activity))
                        && !extraAccounts.contains(bind)) {
                    boolean isBound = info.isBound(bind);
                    // A bound channel is always shown. An unbound one is hidden when failures is
                    // 1, or when it is 2 and the account is minor-limited. For example, failures 2
                    // on an adult account is shown, and failures 0 is always shown.
                    if (isBound || (task.failures != 1 && (!accountInfo.isMinorLimited() || task.failures != 2))) {
                        // A bound email or passport type gets its own block rather than a grid
                        // row. Its change action keeps the default true here.
                        if (bind.isNtEmail() && isBound) {
                            hasEmailBound = true;
                            boundNtEmail = bind;
                        } else if (bind.isNtPassportFamily() && isBound) {
                            hasPassportBound = true;
                            boundNtPassport = bind;
                        } else {
                            String channelName = info.getDisplayName(bind);
                            // Bound channels go to the icon-style bound grid and unbound ones to
                            // the button-style grid. Both take their enabled flag from
                            // isVerifyRequired.
                            if (isBound) {
                                ChannelItem.ChannelDisplay displayInfo = ChannelItem.createIconInfo(activity, bind, false);
                                final ChannelItem.ChannelOption option = new ChannelItem.ChannelOption(displayInfo, channelName, true, SdkContext.getPolicy().isVerifyRequired());
                                boundItems.add(new ChannelItem<ChannelItem.ChannelOption>(bind, option));
                            } else {
                                ChannelItem.ChannelDisplay displayInfo = ChannelItem.createButtonInfo(activity, bind, false);
                                final ChannelItem.ChannelOption option = new ChannelItem.ChannelOption(displayInfo, channelName, false, SdkContext.getPolicy().isVerifyRequired());
                                unbindItems.add(new ChannelItem<ChannelItem.ChannelOption>(bind, option));
                            }
                        }
                    }
                }
            }

            // The lists are looked up on the activity, not on rootView. If either is missing, the
            // page cannot work and the dialog closes with a cancel event.
            unbindRecyclerView = (RecyclerView) activity.findViewById(R.id.netease_mpay_oversea__unbind_list);
            boundRecyclerView = (RecyclerView) activity.findViewById(R.id.netease_mpay_oversea__bound_list);
            if (unbindRecyclerView == null || boundRecyclerView == null) {
                dialog.finishWithResult(new LoginResultHandler.CancelEvent(bindScene), loginData.getCallback());
                return;
            }

            final LoginType finalPassportType = boundNtPassport;
            final LoginType finalEmailType = boundNtEmail;

            refreshPassportBlock(hasPassportBound, ntPassportEnableChangePwd, finalPassportType, info);

            refreshEmailBlock(hasEmailBound, ntEmailEnableChangeEmail, finalEmailType, info);

            // The divider and margin appear only when at least one bound item exists: an email
            // block, a passport block or a bound grid row.
            if (!hasEmailBound && !hasPassportBound && boundItems.isEmpty()) {
                bindLine.setVisibility(View.GONE);
                marginView.setVisibility(View.GONE);
            } else {
                bindLine.setVisibility(View.VISIBLE);
                marginView.setVisibility(View.VISIBLE);
            }
            // Uses two columns when the landscape resource flag is set and one otherwise. Both
            // grids share the count and the spacing.
            int spanCount = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape) ? 2 : 1;
            unbindRecyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
            boundRecyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));

            int padding = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__padding_4);
            // The spacing decorations are added only here, so they are not stacked on later
            // refreshes.
            unbindRecyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, padding, padding));
            boundRecyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, padding, padding));

            // Both adapters send clicks back to this page. A bind click is logged as "bind_" plus
            // the channel code; unbind logging happens inside onUnbindClick.
            unbindAdapter = new BindListAdapter(activity, R.layout
                    .netease_mpay_oversea__unbind_item, unbindItems, new BindListAdapter.BindItemListener() {
                @Override
                public void onBindClick(ChannelItem<ChannelItem.ChannelOption> item) {
                    BindAccountFragment.this.onBindClick(item.channel);
                    AnalyticsTracker.getInstance().logViewClicked(activity, "bind_" + item.channel.getCode());
                }

                @Override
                public void onUnbindClick(ChannelItem<ChannelItem.ChannelOption> item) {
                    BindAccountFragment.this.onUnbindClick(item);
                }
            });
            boundAdapter = new BindListAdapter(activity, R.layout
                    .netease_mpay_oversea__boud_item, boundItems, new BindListAdapter.BindItemListener() {
                @Override
                public void onBindClick(ChannelItem<ChannelItem.ChannelOption> item) {
                    BindAccountFragment.this.onBindClick(item.channel);
                    AnalyticsTracker.getInstance().logViewClicked(activity, "bind_" + item.channel.getCode());
                }

                @Override
                public void onUnbindClick(ChannelItem<ChannelItem.ChannelOption> item) {
                    BindAccountFragment.this.onUnbindClick(item);
                }
            });
            boundRecyclerView.setAdapter(boundAdapter);
            unbindRecyclerView.setAdapter(unbindAdapter);
        } else {
            // Refreshing needs the adapters that the first build created. If that build stopped
            // early, nothing is refilled.
            if (unbindAdapter != null) {
                refreshLists();
            }
        }
    }

    /**
     * Repeats the list-building rules of refreshViews on the existing lists and adapters. It
     * clears them in place and recomputes the email and passport state, then the blocks, the
     * divider and the adapter notifications. It must only run after refreshViews has created the
     * adapters.
     */
    private void refreshLists() {
        AccountInfo2 info = SdkContext.getPolicy().getAccount(accountInfo.uid);
        unbindItems.clear();
        boundItems.clear();
        hasEmailBound = false;
        hasPassportBound = false;
        ArrayList<LoginSessionState.LoginChannel> enableAccounts = SdkContext.getPolicy().getPlatformList();
        ArrayList<LoginType> extraAccounts = new ArrayList<LoginType>();
        LoginType boundNtEmail = null;
        LoginType boundNtPassport = null;
        boolean ntEmailEnableChangeEmail = true;
        boolean ntPassportEnableChangePwd = true;
        // Migration pass as in refreshViews: bound types come first and are recorded so the
        // platform loop skips them.
        if (SdkContext.getPolicy().isMigrateEnabled()) {
            for (LoginType bind : info.boundTypes) {
                if (LoginType.GUEST == bind || LoginType.INHERIT == bind) {
                    continue;
                }
                LoginSessionState.LoginChannel singleUse = null;
                for (LoginSessionState.LoginChannel task : enableAccounts) {
                    if (bind == task.key) {
                        singleUse = task;
                        break;
                    }
                }
                extraAccounts.add(bind);
                if (bind.isNtEmail()) {
                    hasEmailBound = true;
                    boundNtEmail = bind;
                    ntEmailEnableChangeEmail = singleUse != null && singleUse.singleUse;
                } else if (bind.isNtPassportFamily()) {
                    hasPassportBound = true;
                    boundNtPassport = bind;
                    ntPassportEnableChangePwd = singleUse != null && singleUse.singleUse;
                } else {
                    // Non-email, non-passport bound rows follow isVerifyRequired, unless the
                    // platform entry is not single-use, the type is excluded, or the needed app is
                    // missing.
                    boolean enabled = SdkContext.getPolicy().isVerifyRequired();
                    if ((singleUse != null && !singleUse.singleUse)
                            || LoginType.UNKNOWN == bind
                            || LoginType.GAME_CENTER == bind
                            || LoginType.EPIC == bind
                            || (LoginType.WECHAT == bind && !GoogleLoginSupport.isWechatInstalled(activity))
                            || (LoginType.TIKTOK == bind && !GoogleLoginSupport.isTiktokInstalled(activity))) {
                        enabled = false;
                    }
                    String text = info.getDisplayName(bind);
                    ChannelItem.ChannelDisplay displayInfo = ChannelItem.createIconInfo(activity, bind, false);
                    final ChannelItem.ChannelOption option = new ChannelItem.ChannelOption(displayInfo, text, true, enabled);
                    boundItems.add(new ChannelItem<ChannelItem.ChannelOption>(bind, option));
                }
            }
        }
        for (LoginSessionState.LoginChannel task : enableAccounts) {
            LoginType bind = task.key;
            if (task.singleUse
                    && LoginType.GUEST != bind
                    && LoginType.INHERIT != bind
                    && LoginType.UNKNOWN != bind
                    && LoginType.GAME_CENTER != bind
                    && LoginType.EPIC != bind
                    && LoginType.PN != bind
                    && (LoginType.WECHAT != bind || GoogleLoginSupport.isWechatInstalled(activity))
                    && (LoginType.TIKTOK != bind || GoogleLoginSupport.isTiktokInstalled(activity))
                    && !extraAccounts.contains(bind)) {
                boolean isBound = info.isBound(bind);
                // Same visibility rule as refreshViews: bound channels always stay, and unbound
                // ones drop on failures 1, or on 2 for minor-limited accounts.
                if (isBound || (task.failures != 1 && (!accountInfo.isMinorLimited() || task.failures != 2))) {
                    if (bind.isNtEmail() && isBound) {
                        hasEmailBound = true;
                        boundNtEmail = bind;
                    } else if (bind.isNtPassportFamily() && isBound) {
                        hasPassportBound = true;
                        boundNtPassport = bind;
                    } else {
                        String channelName = info.getDisplayName(bind);
                        if (isBound) {
                            ChannelItem.ChannelDisplay displayInfo = ChannelItem.createIconInfo(activity, bind, false);
                            final ChannelItem.ChannelOption option = new ChannelItem.ChannelOption(displayInfo, channelName, true, SdkContext.getPolicy().isVerifyRequired());
                            boundItems.add(new ChannelItem<ChannelItem.ChannelOption>(bind, option));
                        } else {
                            ChannelItem.ChannelDisplay displayInfo = ChannelItem.createButtonInfo(activity, bind, false);
                            final ChannelItem.ChannelOption option = new ChannelItem.ChannelOption(displayInfo, channelName, false, SdkContext.getPolicy().isVerifyRequired());
                            unbindItems.add(new ChannelItem<ChannelItem.ChannelOption>(bind, option));
                        }
                    }
                }
            }
        }
        final LoginType finalPassportType = boundNtPassport;
        final LoginType finalEmailType = boundNtEmail;
        refreshPassportBlock(hasPassportBound, ntPassportEnableChangePwd, finalPassportType, info);

        refreshEmailBlock(hasEmailBound, ntEmailEnableChangeEmail, finalEmailType, info);

        // The type checks are reached only when the matching flag is true, and each flag is set
        // together with its type, so they never read an unset type.
        if (boundItems.isEmpty()
                && (!hasEmailBound || !finalEmailType.isNtEmail())
                && (!hasPassportBound || !finalPassportType.isNtPassportFamily())) {
            bindLine.setVisibility(View.GONE);
            marginView.setVisibility(View.GONE);
        } else {
            bindLine.setVisibility(View.VISIBLE);
            marginView.setVisibility(View.VISIBLE);
        }
        // The adapters hold the same list objects that were just refilled, so a data-set
        // notification is enough to redraw them.
        boundAdapter.notifyDataSetChanged();
        unbindAdapter.notifyDataSetChanged();
    }


    /**
     * Hides the content area under the title bar; a null root is ignored.
     */
    protected void hideContentView(View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.netease_mpay_oversea__content).setVisibility(View.GONE);
    }

    private void showContentView(View rootView) {
        // The SessionManager3 session is closed even when rootView is null, before the content
        // area is shown.
        SessionManager3.getInstance().closeSession();
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.netease_mpay_oversea__content).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the email row only when an email type is bound. It sets the row icon, title and an
     * optional reset-password link that opens the email login page in reset scene.
     */
    private void refreshEmailBlock(boolean hasEmailBound, boolean ntEmailEnableChangeEmail, final LoginType finalEmailType, AccountInfo2 info) {
        LinearLayout emailLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay_oversea__hydra_email);
        emailLayout.setVisibility(hasEmailBound ? View.VISIBLE : View.GONE);
        // If building the icon or finding the view throws, the icon is left unchanged and the rest
        // of the row is still filled in. When the view has no icon id, the layout's first child is
        // used.
        try {
            ChannelItem.ChannelDisplay display = ChannelItem.createIconInfo(activity, finalEmailType, false);
            ImageView imageView = (ImageView) emailLayout.findViewById(R.id.netease_mpay_oversea__email_icon);
            if (imageView == null) {
                imageView = (ImageView) emailLayout.getChildAt(0);
            }
            imageView.setImageDrawable(display.getIcon());
        } catch (Throwable e) {
        }
        if (ntEmailEnableChangeEmail) {
            final TextView title = (TextView) emailLayout.findViewById(R.id.netease_mpay_oversea__bind_title);
            title.setText(info.getDisplayName(finalEmailType));
            final TextView emailManageTextView = (TextView) emailLayout.findViewById(R.id.netease_mpay_oversea__email_verify);
            String accountManage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__reset_password);

            // The link text is shrunk to fit the width resource for the current orientation. The
            // dimension resource named in the call sets the smallest allowed text size.
            int container = 0;
            int minTextSize = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_55);
            if (isLandscape(activity)) {
                container = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_120);
            } else {
                container = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_95);
            }
            TextHelper.fitTextSize(accountManage, emailManageTextView, container, minTextSize);
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_email_privacy_highlight);
            // The whole link text is coloured as one clickable span; if that fails, the plain
            // string is used.
            try {
                CharSequence text = TextHelper.colorizeClickableSpans(accountManage, new int[]{color},
                        new String[]{accountManage}, null);
                emailManageTextView.setText(text);
            } catch (Exception e) {
                emailManageTextView.setText(accountManage);
            }
            emailManageTextView.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    startLogin(LoginScene.BIND_RESET_PWD, finalEmailType);
                    AnalyticsTracker.getInstance().logViewClicked(activity, "reset_password");
                }
            });
        } else {
            final TextView title = (TextView) emailLayout.findViewById(R.id.netease_mpay_oversea__bind_title);
            title.setText(info.getDisplayName(finalEmailType));
            TextView emailManageTextView = (TextView) emailLayout.findViewById(R.id.netease_mpay_oversea__email_verify);
            // INVISIBLE rather than GONE keeps the row's layout unchanged when changing the email
            // is not allowed.
            emailManageTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the host treats the back key as handled after the page stack is
        // refreshed.
        controller.refreshPage();
        return true;
    }

    /**
     * Opens the email login page with a fresh login data for the given scene and type, passing
     * this page's key to startLogin.
     */
    private void startLogin(LoginScene scene, LoginType loginType) {
        TransmissionData.LoginData loginData = new TransmissionData.LoginData(scene, null);
        loginData.setLoginType(loginType);
        new com.netease.mpay.oversea.ui.EmailLoginPage(activity, controller, loginData
                , new LoginResultHandler(activity, false, false)).startLogin(pageData.key);
    }

    /**
     * Verification is needed first when fingerprint checks are on and the account has a backup
     * email under the upgrade policy, or offers NT passport without a pending passport update.
     * Otherwise only a confirm dialog is shown.
     */
    private void onUnbindClick(final ChannelItem<ChannelItem.ChannelOption> item) {
        final AccountInfo2 info = SdkContext.getPolicy().getAccount(accountInfo.uid);
        boolean hasAccount = info != null && info.needPassportUpdate();
        boolean isNtPassport = accountInfo.availableTypes.contains(LoginType.NT_PASSPORT) && !hasAccount;
        boolean hasBackUpEmail = SdkContext.getPolicy().isUpgradeRequired()
                && !TextUtils.isEmpty(accountInfo.securityEmail);
        if (SdkContext.getPolicy().isFingerprintEnabled()
                && (hasBackUpEmail || isNtPassport)) {
            // The page leaves the stack while the settings flow runs and is shown again when the
            // flow reports back. The unbind request goes out only on a successful result.
            controller.removePage(pageData);
            SessionManager3.getInstance().getSession(activity);
            AccountPresenter.openSetting(activity, LoginScene.BIND_FOR_UNBIND, new CallResultListener<User>() {
                @Override
                public void onResult(CallResult<User> c) {
                    SessionManager3.getInstance().closeSession();
                    controller.showPage(pageData);
                    if (c.isSuccess()) {
                        unbindAccount(item.channel);
                        AnalyticsTracker.getInstance().logViewClicked(activity, "unbind_" + item.channel.getCode());
                    }
                }
            });
        } else {
            showUnbindConfirm(item.channel);
            AnalyticsTracker.getInstance().logViewClicked(activity, "unbind_" + item.channel.getCode());
        }
    }

    /**
     * Works like refreshEmailBlock for the passport row. Its link either starts the
     * passport-update bind flow or opens the passport management URL in a browser, depending on
     * needPassportUpdate.
     */
    private void refreshPassportBlock(boolean hasPassportBound, boolean ntPassportEnableChangePwd, final LoginType finalPassportType, final AccountInfo2 info) {
        LinearLayout passportLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay_oversea__passport);
        passportLayout.setVisibility(hasPassportBound ? View.VISIBLE : View.GONE);
        try {
            ChannelItem.ChannelDisplay display = ChannelItem.createIconInfo(activity, finalPassportType, false);
            ImageView imageView = (ImageView) passportLayout.findViewById(R.id.netease_mpay_oversea__passport_icon);
            if (imageView == null) {
                imageView = (ImageView) passportLayout.getChildAt(0);
            }
            imageView.setImageDrawable(display.getIcon());
        } catch (Throwable e) {
        }
        if (ntPassportEnableChangePwd) {
            // needPassportUpdate picks both the link label and the click action, so label and
            // action always agree.
            final boolean passportUpdate = info.needPassportUpdate();
            TextView nickname = (TextView) passportLayout.findViewById(R.id.netease_mpay_oversea__nickname);
            nickname.setText(info.getDisplayName(finalPassportType));
            final TextView manageTextView = (TextView) passportLayout.findViewById(R.id.netease_mpay_oversea__account_manage);
            String accountManage = ResourceUtil.getString(activity, passportUpdate ? R.string.netease_mpay_oversea__passport_update : R.string.netease_mpay_oversea__reset_password);
            int container = 0;
            int minTextSize = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_55);
            if (isLandscape(activity)) {
                container = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_120);
            } else {
                container = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_95);
            }
            TextHelper.fitTextSize(accountManage, manageTextView, container, minTextSize);
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_email_privacy_highlight);
            try {
                CharSequence text = TextHelper.colorizeClickableSpans(accountManage, new int[]{color},
                        new String[]{accountManage}, null);
                manageTextView.setText(text);
            } catch (Exception e) {
                manageTextView.setText(accountManage);
            }
            manageTextView.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    if (passportUpdate) {
                        onBindClick(LoginType.NT_PASSPORT_UPDATE);
                        AnalyticsTracker.getInstance().logViewClicked(activity, "update_account");
                    } else {
                        String url = getAccountUrl();
                        UiUtils.openUrl(activity, url);
                        AnalyticsTracker.getInstance().logViewClicked(activity, "reset_password");
                    }
                }
            });
        } else {
            TextView nickname = (TextView) passportLayout.findViewById(R.id.netease_mpay_oversea__nickname);
            nickname.setText(info.getDisplayName(finalPassportType));
            TextView manageTextView = (TextView) passportLayout.findViewById(R.id.netease_mpay_oversea__account_manage);
            // INVISIBLE keeps the row laid out the same when password changes are not allowed.
            manageTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the upgrade policy is on, an email or passport bind may first show a hint. Confirming
     * that hint always starts the NT_PASSPORT flow, and does nothing if a passport is already
     * bound. For example, tapping NT_EMAIL with no passport bound shows the email upgrade hint and
     * then opens the passport flow.
     */
    private void onBindClick(final LoginType bind) {
        if (SdkContext.getPolicy().isUpgradeRequired()) {
            String message = null;
            if (LoginType.NT_EMAIL == bind) {
                message = ResourceUtil.getString(activity, hasPassportBound ?
                        R.string.netease_mpay_oversea__bind_email_in_upgrade_prassport_tips :
                        R.string.netease_mpay_oversea__email_upgrade_passport_hint);
            } else if (LoginType.NT_PASSPORT == bind) {
                if (hasEmailBound) {
                    message = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__upgrade_passport_with_same_email_hint, accountInfo.securityEmail);
                } else if (!TextUtils.isEmpty(accountInfo.securityEmail)) {
                    message = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__upgrade_passport_with_same_backup_email_hint, accountInfo.securityEmail);
                }
            }
            if (!TextUtils.isEmpty(message)) {
                String confirmText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                DialogHelper.DialogBuilder.createSingleButtonDialog(activity, message
                        , confirmText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (hasPassportBound) {
                                    return;
                                }
                                startBindFlow(LoginType.NT_PASSPORT);
                            }
                        }).show();
                return;
            }
        }
        startBindFlow(bind);
    }

    /**
     * Anonymous mode keeps its own mode and login name. Otherwise a passport update uses the
     * anonymous-update scene and every other type uses the bind scene. Email and passport types
     * open in-app pages, and the rest go to the launcher by channel code.
     */
    private void startBindFlow(LoginType loginType) {
        boolean isAnonymous = LoginScene.isAnonymous(loginData.mode);
        TransmissionData.LoginData paramData = new TransmissionData.LoginData(
                isAnonymous ? loginData.mode : (LoginType.NT_PASSPORT_UPDATE == loginType ? LoginScene.PASSPORT_ANONYMOUS_UPDATE : LoginScene.BIND_USER)
                , isAnonymous ? loginData.loginName : null
                , null);
        paramData.setLoginType(loginType);
        if (loginType.isNtEmail()) {
            new com.netease.mpay.oversea.ui.EmailLoginPage(activity, controller, paramData
                    , new LoginResultHandler(activity, false, false)).startLogin();
        } else if (loginType.isNtPassportFamily()) {
            new com.netease.mpay.oversea.ui.NtPassportLoginPage(activity, controller, paramData
                    , new LoginResultHandler(activity, false, false)).startLogin();
        } else {
            MpayLauncher.openFlowWithType(activity, loginType.getCode(), paramData);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When the page is hidden outside anonymous mode, it reloads the current login and
        // resubmits it, so the cached record and lists match any change made elsewhere.
        if (!visible && !LoginScene.isAnonymous(loginData.mode)) {
            LoginManager2 accounts = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService();
            accountInfo = accounts.getCurrentLogin();
            if (accountInfo != null) {
                submitBind(accountInfo.uid, accountInfo.token);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 27 the result is parsed into an event. Logout ends the dialog with its
        // error, and a cancel that carries an error shows it. A successful login marks the binding
        // as changed and resubmits the newly current account.
        if (27 == requestCode) {
            LoginResultHandler.BaseEvent e = dialog.parseResult(data);
            if (e == null) {
                return;
            }
            if (LoginResultHandler.EventType.LOGOUT == e.eventType) {
                // A logout event is cast to FailureEvent to read its error.
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(bindScene
                        , ((LoginResultHandler.FailureEvent) e).error), loginData.getCallback());
            } else if (LoginResultHandler.EventType.CANCEL == e.eventType) {
                if (e instanceof LoginResultHandler.FailureEvent) {
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, ((LoginResultHandler.FailureEvent) e).error, null).show();
                }
            } else if (LoginResultHandler.EventType.LOGIN_SUCCESS == e.eventType) {
                SdkContext.getPolicy().setBindChanged(true);
                LoginManager2 accounts = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService();
                accountInfo = accounts.getCurrentLogin();
                submitBind(accountInfo.uid, accountInfo.token);
            }
        } else if (34 == requestCode) {
            if (accountInfo != null) {
                refreshViews();
            }
        }
    }

    @Override
    public String getTitle() {
        return "bind_account";
    }


    /**
     * Reads the live configuration orientation. Only the link widths use it; the grid column count
     * comes from a resource flag instead.
     */
    public boolean isLandscape(Context c) {
        return (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}
