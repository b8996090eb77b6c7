/*
 * Builds the switch-account page with two parts: a grid of login channels filtered from the
 * policy's platform list, and a list of remembered quick-login accounts read from the quick-login
 * store. Tapping a channel sends a login request with code 27. The adapter's long-click callback
 * starts a quick login with code 30, and its click callback opens a delete confirmation;
 * onActivityResult handles both codes by finishing the dialog, retrying a guided quick login or
 * showing an error. Shown accounts live in quickLoginItems and the rest wait in overflowItems
 * behind the "more" view. displayMode (NORMAL, NORMAL_ALL, EDITOR) decides how those two lists are
 * merged or split and which views are visible.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginFlow;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper.DialogBuilder;
import com.netease.mpay.oversea.widget.DialogHelper.DialogCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 显示游戏账号切换界面。
 */

public class SwitchAccountFragment extends BasePage {

    /**
     * Scene attached to every channel login request sent from this page's grid.
     */
    private static final LoginScene switchAccountType = LoginScene.SWITCH_ACCOUNT;

    private TextView channelTips;
    private TextView channelTipsSecondary;
    private RecyclerView channelList;
    /**
     * Session that is currently logged in. It is read on create and again in onPause, is left out
     * of the quick-login list, and decides whether restoreAccount needs a guest verification
     * first.
     */
    private LoginUser currentUser;
    private boolean landscape;
    private View quickLoginTitle;
    private RecyclerView quickLoginList;
    private View quickLoginEdit;
    private View switchMore;
    private View switchMoreEmpty;
    private TextView quickLoginTips;
    private TextView editText;
    private TextView editIcon;
    /**
     * Store of remembered accounts; loadQuickLoginItems reads from it, and refreshItems uses it to
     * decide whether any auto-login account exists.
     */
    private QuickLoginAccountStore accountManager;
    /**
     * Same list object handed to the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<AccountListAdapter.AccountItem> quickLoginItems;
    /**
     * Accounts held back while in NORMAL mode because the visible list already has maxVisibleCount
     * entries.
     */
    private ArrayList<AccountListAdapter.AccountItem> overflowItems;
    private AccountListAdapter quickLoginAdapter;
    /**
     * True when the quick-login section is hidden: no auto-login account, auto-login off in
     * policy, or no listable account.
     */
    private boolean quickLoginEmpty;
    private int visibleCount;
    /**
     * Cap on visible accounts in NORMAL mode, set in loadQuickLoginItems from orientation and
     * simpleMode.
     */
    private int maxVisibleCount;
    /**
     * Set by the item callbacks before any request or dialog: uid of the chosen account, its login
     * type code and its adapter position. deleteQuickLogin and the code-30 result branch read them
     * back.
     */
    private String selectedKey = null;
    private int selectedChannel = LoginType.UNKNOWN.getCode();
    private int selectedPosition = -1;
    /**
     * True when the policy's remember flag is off; selects the simple item layout, a two-column
     * grid in landscape, and a visible cap of 4 instead of 2 in landscape.
     */
    private boolean simpleMode = true;

    /**
     * NORMAL shows a capped list with a "more" view, NORMAL_ALL shows every account, and EDITOR
     * shows every account for deletion.
     */
    private AccountListAdapter.ItemMode displayMode = AccountListAdapter.ItemMode.NORMAL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before the views are built, because loadQuickLoginItems uses it to skip and mark
        // the logged-in account.
        currentUser = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
        accountManager = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService();
        View v = inflater.inflate(R.layout.netease_mpay_oversea__switch, container, false);
        // A stored restore result turns on the title-bar restore button and is stamped with error
        // code 10001 before use; without one the button is hidden.
        final LoginResult3 restoreResult = controller.getPage("restore_account");
        ImageView restoreButton = (ImageView) v.findViewById(R.id.netease_mpay_oversea__title_bar_restore_account);
        if (restoreResult != null) {
            restoreResult.setErrorCode(10001);
            restoreButton.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View view) {
                    restoreAccount(restoreResult);
                }

            }.enableCustomClick());
        } else {
            restoreButton.setVisibility(View.GONE);
        }

        View loginOuterPanel = v.findViewById(R.id.netease_mpay_oversea__switch_account_content);
        loginOuterPanel.setVisibility(View.VISIBLE);

        TextView pageTitle = (TextView) v.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        pageTitle.setText(controller.getCurrentPage().text);
        // initLoginChannels returns true only when the layout has no channel list; the dialog has
        // then already finished, so the quick-login views are skipped.
        if (initLoginChannels(v)) {
            return v;
        }

        initQuickLoginViews(v);

        return v;

    }

    /**
     * Finishes the dialog when the list view is missing or no channel survives filtering. It
     * returns true only in the first case, so an empty channel list still lets the quick-login
     * views be built.
     */
    private boolean initLoginChannels(View view) {

        channelTips = (TextView)view.findViewById(R.id.netease_mpay_oversea__select_login_channels_tips);
        channelTipsSecondary = (TextView)view.findViewById(R.id.netease_mpay_oversea__select_login_channels_tips_01);
        channelList = (RecyclerView)view.findViewById(R.id.netease_mpay_oversea__login_channel_list);
        if (null == channelList) {
            dialog.finishWithResult(new LoginResultHandler.CloseViewEvent(), loginData.getCallback());
            return true;
        }

        ArrayList<ChannelItem<ChannelItem.ChannelTip>> loginChannels = buildLoginChannels();

        // Must run before initQuickLoginViews, which reads landscape for its span count and
        // visible cap.
        landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        if (loginChannels.size() < 1) {
            dialog.finishWithResult(new LoginResultHandler.CloseViewEvent(), loginData.getCallback());
        } else {
            // The grid has 3 columns in landscape and 2 in portrait; the spacing decoration uses
            // the same count.
            int spanCount = landscape ? 3 : 2;
            channelList.setLayoutManager(new GridLayoutManager(activity, spanCount));
            int itemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_10);
            int lineSpacing = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_5);
            channelList.addItemDecoration(new GridSpacingDecoration(spanCount, itemSpacing, lineSpacing));
            channelList.setAdapter(new ChannelListAdapter(activity, R.layout.netease_mpay_oversea__login_channel_item, loginChannels, new ChannelListAdapter.OnChannelSelectListener() {
                @Override
                public void onChannelSelected(LoginType channelCode) {

                    // Request code 27 is matched by the first branch of onActivityResult.
                    pendingTask.send(new LoginParams(27, channelCode, new TransmissionData.LoginData(switchAccountType, null)));
                    // The analytics event name is "switch_" followed by the numeric channel code.
                    AnalyticsTracker.getInstance().logViewClicked(channelList.getContext(), "switch_" + channelCode.getCode());
                }
            }));

        }

        return false;
    }

    private void initQuickLoginViews(View v) {
        // Set before loadQuickLoginItems, because maxVisibleCount and each item's selected flag
        // depend on it.
        simpleMode = !SdkContext.getPolicy().getLoginFlags().remember;

        quickLoginEdit = v.findViewById(R.id.netease_mpay_oversea__quick_login_edit);
        quickLoginTips = (TextView) v.findViewById(R.id.netease_mpay_oversea__switch_quick_login_tips);
        quickLoginTitle = v.findViewById(R.id.netease_mpay_oversea__quick_login_title);
        switchMore = v.findViewById(R.id.netease_mpay_oversea__switch_more);
        switchMoreEmpty = v.findViewById(R.id.netease_mpay_oversea__switch_more_empty);
        quickLoginList = (RecyclerView) v.findViewById(R.id.netease_mpay_oversea__quick_login_list);
        editIcon = (TextView) quickLoginEdit.findViewById(R.id.netease_mpay_oversea__quick_login_edit_icon);
        editText = (TextView) quickLoginEdit.findViewById(R.id.netease_mpay_oversea__quick_login_edit_text);
        editText.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login_editor));
        // Fills quickLoginItems before the adapter is created, so the adapter never gets a null
        // list.
        loadQuickLoginItems();

        quickLoginTitle.setVisibility(simpleMode ? View.GONE : View.VISIBLE);  //横屏适配在下面才计算

        // Two columns only for the simple layout in landscape, otherwise one.
        int spanCount = simpleMode && landscape ? 2 : 1;
        quickLoginAdapter = new AccountListAdapter(activity, simpleMode ?
                R.layout.netease_mpay_oversea__switch_quick_login_item_simple : R.layout.netease_mpay_oversea__switch_quick_login_item,
                spanCount, false,
                quickLoginItems, new AccountListAdapter.ItemActionListener() {
            @Override
            public void onItemLongClick(int position, UserSession account) {
                // Records the selection before sending code 30, so the result handler can retry
                // with the same channel. Accounts with no SDK token go through the guided scene
                // and carry their type as the extra type; the others use the direct quick-login
                // scene.
                selectedChannel = account.loginType;
                selectedKey = account.uid;
                selectedPosition = position;
                LoginType type = LoginType.fromCode(selectedChannel);

                if (TextUtils.isEmpty(account.sdkToken)) {
                    pendingTask.send(new LoginParams(30,
                            type, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE_UC, account.uid, null)).withExtraType(type));

                } else {
                    pendingTask.send(new LoginParams(30,
                            type, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_UC, account.uid, null)));
                }
            }

            @Override
            public void onItemClick(int position, UserSession account) {
                // The selection must be recorded before the dialog opens, because deleteQuickLogin
                // reads selectedKey rather than the account.
                selectedChannel = account.loginType;
                selectedKey = account.uid;
                selectedPosition = position;
                showDeleteDialog(account);
            }
        });

        quickLoginList.setAdapter(quickLoginAdapter);

        GridLayoutManager lm = new GridLayoutManager(activity, spanCount);
        quickLoginList.setLayoutManager(lm);
        quickLoginList.addItemDecoration(new DividerItemDecoration(activity, R.drawable.netease_mpay_oversea__usercenter_switch_line));

        // In landscape, extra horizontal spacing is added between the columns; portrait gets only
        // the divider.
        if (landscape) {
            int itemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__margin_75);
            quickLoginList.addItemDecoration(new GridSpacingDecoration(spanCount, itemSpacing, 0));
        }

        showNormalViews();

        quickLoginEdit.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                // From NORMAL or NORMAL_ALL the button enters the editor. From EDITOR it always
                // returns to NORMAL, which splits the overflow off again even if the list was
                // expanded before.
                switch (displayMode) {
                    case NORMAL_ALL:
                    case NORMAL:
                        enterEditMode();
                        AnalyticsTracker.getInstance().logViewClicked(activity, "edit");
                        break;
                    case EDITOR:
                        exitEditMode();
                        AnalyticsTracker.getInstance().logViewClicked(activity, "edit_confirm");
                        break;
                }
            }
        }.enableCustomClick());

    }

    /**
     * The edit button and the empty placeholder are reset in every mode, but tips, the "more" view
     * and list visibility are updated only in NORMAL mode. The three tip texts come from the
     * policy's auth-mode bundle: secret, refreshToken and extra.
     */
    private void showNormalViews() {
        quickLoginEdit.setVisibility(View.VISIBLE);
        switchMoreEmpty.setVisibility(View.INVISIBLE);

        if (displayMode != AccountListAdapter.ItemMode.NORMAL) return;

        LoginSessionState.TokenBundle loginTips = SdkContext.getPolicy().getAuthMode();

        // With no quick-login accounts, only the secondary tip (the bundle's secret) can appear
        // above the channel grid.
        if (quickLoginEmpty) {
            //隐藏所有
            hideAllViews();

            if (null != loginTips && !TextUtils.isEmpty(loginTips.secret)) {
                channelTipsSecondary.setText(loginTips.secret);
                channelTipsSecondary.setVisibility(View.VISIBLE);
                channelTips.setVisibility(View.GONE);
            } else {
                channelTipsSecondary.setVisibility(View.GONE);
                channelTips.setVisibility(View.GONE);
            }
        } else {
            quickLoginList.setVisibility(View.VISIBLE);

            // The "more" view is shown only when overflowItems is non-empty, and its click expands
            // the list to NORMAL_ALL.
            if (null != overflowItems && !overflowItems.isEmpty()) {
                switchMore.setVisibility(View.VISIBLE);
                switchMore.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View view) {
                        showAllQuickLogin();
                    }
                }.enableCustomClick());
            } else {
                switchMore.setVisibility(View.GONE);
            }

            if (loginTips != null && !TextUtils.isEmpty(loginTips.refreshToken)) {
                channelTips.setText(loginTips.refreshToken);
                channelTips.setVisibility(View.VISIBLE);
                channelTipsSecondary.setVisibility(View.GONE);
            } else {
                channelTips.setVisibility(View.GONE);
            }

            if (loginTips != null && !TextUtils.isEmpty(loginTips.extra)) {
                quickLoginTips.setText(loginTips.extra);
                quickLoginTips.setVisibility(View.VISIBLE);
            } else {
                quickLoginTips.setVisibility(View.GONE);
            }

            // Restores the edit label and icon that showEditorViews replaced or hid.
            editText.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login_editor));
            editIcon.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
        }

        // Runs in both branches, undoing the hide done by showEditorViews.
        channelList.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the quick-login views, this detaches the list's current child views.
     */
    private void hideAllViews() {
        quickLoginEdit.setVisibility(View.GONE);
        quickLoginTips.setVisibility(View.GONE);
        switchMore.setVisibility(View.GONE);
        switchMoreEmpty.setVisibility(View.GONE);
        quickLoginTitle.setVisibility(View.GONE);
        quickLoginList.removeAllViews();
        quickLoginList.setVisibility(View.GONE);
    }

    /**
     * 构建登录渠道列表
     * @return 所有可用的登录渠道列表
     */
    private ArrayList<ChannelItem<ChannelItem.ChannelTip>> buildLoginChannels() {
        ArrayList<ChannelItem<ChannelItem.ChannelTip>> loginChannels = new ArrayList<>();
        ChannelItem<ChannelItem.ChannelTip> channel;
        // Keeps policy order. It skips entries that are not singleUse, UNKNOWN, GAME_CENTER, EPIC,
        // WeChat or TikTok when that app is not installed, and GUEST when guests are hidden.
        for (LoginSessionState.LoginChannel task : SdkContext.getPolicy().getPlatformList()) {
            LoginType channelCode = task.key;
            if (!task.singleUse) continue;
            if (LoginType.UNKNOWN == channelCode) continue;
            if (LoginType.GAME_CENTER == channelCode) continue;

            //EPIC登录渠道移除
            if (LoginType.EPIC == channelCode) continue;

            if (LoginType.WECHAT == channelCode && !GoogleLoginSupport.isWechatInstalled(activity)) continue;

            if (LoginType.TIKTOK == channelCode && !GoogleLoginSupport.isTiktokInstalled(activity)) continue;

            //游客登录渠道隐藏时移除
            if (LoginType.GUEST == channelCode && SdkContext.getInstance().isGuestHidden()) continue;

            // STEAM, PSN and INHERIT get a button only when their value is non-empty, and that
            // value goes into the tip.
            if (channelCode == LoginType.STEAM) {
                String steamAccount = SdkContext.getPolicy().getSteamId();

                if (TextUtils.isEmpty(steamAccount)) {
                    continue;
                }

                channel = new ChannelItem<>(channelCode,
                        new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(activity, channelCode, false), steamAccount));

            } else if (channelCode == LoginType.PSN) {
                String account = SdkContext.getPolicy().getPsnToken();

                if (TextUtils.isEmpty(account)) {
                    continue;
                }

                channel = new ChannelItem<>(channelCode,
                        new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(activity, channelCode, false), account));

            } else if (channelCode == LoginType.NT_PASSPORT) {
                String account = SdkContext.getPolicy().getNtPassportToken();

                // NT_PASSPORT is dropped only when its token is empty and the code is neither
                // passport variant.
                if ((!channelCode.isLongyiPassport() &&!channelCode.isEnyiPassport()) && TextUtils.isEmpty(account)){
                    continue;
                }

                channel = new ChannelItem<>(channelCode,
                        new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(activity, channelCode, false), account));

            } else if (channelCode == LoginType.INHERIT) {
                SerializedBundle loginInfo = new ServiceFactory(activity,
                        SdkContext.getInstance().getGameId()).getDeviceService().getDevice();

                // With no stored device, an empty session id is passed; an empty URL from the
                // builder drops the channel.
                String url = MigrateCodeLoginRequest.buildMigrateUrl(activity, SdkContext.getInstance().getGameId()
                        , loginInfo == null ? "" : loginInfo.sessionId, SdkContext.getPolicy().getInheritToken());
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                channel = new ChannelItem<>(channelCode,
                        new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(activity, channelCode, false), url));

            } else {
                channel = new ChannelItem<>(channelCode,
                        new ChannelItem.ChannelTip(ChannelItem.createButtonInfo(activity, channelCode, false)));

            }

            loginChannels.add(channel);
        }

        return loginChannels;
    }

    /**
     * Rebuilds both lists from the store using the current displayMode, so expanded or editor
     * modes keep every account visible.
     */
    private synchronized void loadQuickLoginItems() {
        if (quickLoginItems == null) {
            quickLoginItems = new ArrayList<>();
        } else {
            quickLoginItems.clear();
        }
        if (overflowItems == null) {
            overflowItems = new ArrayList<>();
        } else {
            overflowItems.clear();
        }

        visibleCount = 0;
        // Landscape simple 4, landscape full 2, portrait 3.
        maxVisibleCount = landscape ? simpleMode ? 4 : 2 : 3;

        final Iterator<String> itk = accountManager.getAccounts().iterator();
        while (itk.hasNext()) {
            String key = itk.next();
            UserSession account = accountManager.getAccount(key);
            // Skips accounts that are missing, placeholders or disabled.
            if (account == null || account.isPlaceholder() || !account.enabled)
                continue;

            // Hides the logged-in account only when it has both uid and token; otherwise it can
            // stay in the list and be marked checked below.
            if (null != currentUser && currentUser.hasUidAndToken() && account.sdkUid.equals(currentUser.uid))
                continue;

            AccountListAdapter.AccountItem item = new AccountListAdapter.AccountItem();
            item.checked = null != currentUser && !currentUser.isLoggedOut() && currentUser.uid.equals(account.sdkUid);
            item.selected = simpleMode;
            item.accountType = LoginType.fromCode(account.loginType);
            item.account = account;
            item.itemMode = displayMode;

            // Only NORMAL mode splits. With a cap of 3 and five NORMAL accounts, the first three
            // are shown, the last two go to overflow, and visibleCount ends at 3.
            if (visibleCount >= maxVisibleCount && item.itemMode == AccountListAdapter.ItemMode.NORMAL) {
                overflowItems.add(item);
            } else {
                quickLoginItems.add(item);
                visibleCount = Math.min(quickLoginItems.size(), maxVisibleCount);
            }
        }

        quickLoginEmpty = accountManager.noAutoLoginAccount() ||
                !SdkContext.getPolicy().getLoginFlags().autoLogin || quickLoginItems.isEmpty();
    }

    /**
     * Merges overflow into the visible list so every account can be deleted, tags each item
     * EDITOR, then refreshes the views and the adapter.
     */
    private synchronized void enterEditMode() {
        if (displayMode == AccountListAdapter.ItemMode.EDITOR) return;

        displayMode = AccountListAdapter.ItemMode.EDITOR;

        if (!overflowItems.isEmpty()) {
            quickLoginItems.addAll(overflowItems);
            overflowItems.clear();
        }

        for (AccountListAdapter.AccountItem item : quickLoginItems) {
            item.itemMode = displayMode;
        }

        showEditorViews();
        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Leaves EDITOR or NORMAL_ALL and splits the list again. With cap 3 and five items, items at
     * positions 3 and 4 move to overflow and visibleCount becomes 3. It does nothing if already
     * NORMAL, so onPause can call it safely at any time.
     */
    private synchronized void exitEditMode() {
        if (displayMode == AccountListAdapter.ItemMode.NORMAL) return;

        displayMode = AccountListAdapter.ItemMode.NORMAL;

        for (AccountListAdapter.AccountItem item : quickLoginItems) {
            item.itemMode = displayMode;
        }

        int size = quickLoginItems.size();
        if (size > maxVisibleCount) {
            visibleCount = maxVisibleCount;
            overflowItems.clear();
            overflowItems.addAll(quickLoginItems.subList(maxVisibleCount, size));
            // Removes the moved items from the visible list.
            quickLoginItems.removeAll(overflowItems);
        } else {
            visibleCount = size;
            overflowItems.clear();
        }

        showNormalViews();
        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows every account in NORMAL_ALL mode. Each item keeps its current itemMode.
     */
    private synchronized void showAllQuickLogin() {
        if (displayMode == AccountListAdapter.ItemMode.NORMAL_ALL) return;

        displayMode = AccountListAdapter.ItemMode.NORMAL_ALL;

        quickLoginItems.addAll(overflowItems);
        overflowItems.clear();
        hideMoreButton();
        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only in NORMAL_ALL mode, so a NORMAL list keeps its "more" view.
     */
    private void hideMoreButton() {
        if (displayMode != AccountListAdapter.ItemMode.NORMAL_ALL) return;

        switchMore.setVisibility(View.GONE);
    }

    /**
     * Leaves the edit button visible in every mode; the channel grid, tips and "more" view are
     * hidden only in EDITOR mode.
     */
    private void showEditorViews() {
        quickLoginEdit.setVisibility(View.VISIBLE);
        if (displayMode != AccountListAdapter.ItemMode.EDITOR ) return;

        switchMore.setVisibility(View.GONE);

        channelList.setVisibility(View.GONE);
        channelTips.setVisibility(View.GONE);
        editIcon.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);

        // The label switches to the "complete" text while editing; showNormalViews puts back the
        // editor text.
        editText.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login_complete));

    }

    /**
     * A guest session counts when the type matches by identity or by code. A guest must pass
     * LoginFlow first; every outcome closes the session, and only onVerified forwards the restore
     * result.
     */
    private void restoreAccount(LoginResult3 loginResult) {
        if (currentUser != null &&
                (LoginType.GUEST == currentUser.loginType || LoginType.GUEST.getCode() == currentUser.loginType.getCode())) {

            new LoginFlow().start(activity, SdkContext.getInstance().getGameId(), loginData.mode, currentUser, new LoginFlow.LoginFlowListener() {
                @Override
                public void onFailure(final AlertInfo e) {
                    SessionManager3.getInstance().closeSession();
                    // The failure dialog is shown only while the activity is alive and not
                    // finishing.
                    if (activity != null && ! activity.isFinishing()) {
                        DialogBuilder.fromAlertInfo(activity, e, new DialogCallback() {
                            @Override
                            public void onDismiss() {
                            }
                        }).show();
                    }
                }

                @Override
                public void onCancel() {
                    SessionManager3.getInstance().closeSession();
                }

                @Override
                public void onVerified() {
                    SessionManager3.getInstance().closeSession();
                    pendingTask.send(new ServiceWrapper(loginResult));
                }
            });
        } else {
            // Non-guest users forward the restore result without verification.
            pendingTask.send(new ServiceWrapper(loginResult));
        }
    }

    /**
     * Reloads the current login and the store, then collapses editor or expanded mode.
     * onActivityResult also calls this after a cancelled channel login.
     */
    @Override
    public void onPause() {
        currentUser = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
        accountManager = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService();
        exitEditMode();
    }

    @Override
    public String getTitle() {
        return "switch_account";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 27 comes from the channel grid. LOGOUT finishes with a logout event built from the
        // failure's error. CANCEL shows the error and then resets the state through onPause.
        // LOGIN_SUCCESS saves a restored single-login result before finishing.
        if (27 == requestCode) {
            LoginResultHandler.BaseEvent event = dialog.parseResult(data);
            if (event == null) return;
            if (LoginResultHandler.EventType.LOGOUT == event.eventType) {
                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, ((LoginResultHandler.FailureEvent) event).error), loginData.getCallback());
            } else if (LoginResultHandler.EventType.CANCEL == event.eventType) {
                showLoginFailure((LoginResultHandler.FailureEvent) event);

                onPause();

            } else if (LoginResultHandler.EventType.LOGIN_SUCCESS == event.eventType) {
                LoginResult3 rtn = LoginRequestFactory.createSingleLogin(loginData);
                rtn.setRestored(true);
                controller.saveResult(rtn);
                dialog.finishWithResult(event, loginData.getCallback());
            }
        } else if (30 == requestCode) {
            LoginResultHandler.BaseEvent event = dialog.parseResult(data);
            if (event == null) return;
            if (LoginResultHandler.EventType.CANCEL == event.eventType) {
                if (event instanceof LoginResultHandler.FailureEvent) {
                   showLoginFailure((LoginResultHandler.FailureEvent) event);
                }
            } else if (LoginResultHandler.EventType.LOGOUT == event.eventType) {

                // Login type of the account chosen in the item callback.
                LoginType oldType = LoginType.fromCode(selectedChannel);

                // When a direct quick login is logged out and the channel is still allowed and
                // configured, the same channel is retried in the guided scene, passing the event
                // message and using its own type as the extra type.
                if (oldType != LoginType.UNKNOWN && event.loginMode == LoginScene.QUICK_LOGIN_UC && SdkContext.getInstance().isChannelAllowed(selectedChannel)
                        && SdkContext.getPolicy().hasPlatform(oldType)) {

                    pendingTask.send(new LoginParams(30,
                            oldType, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE_UC, event.message, null)).withExtraType(oldType));

                } else {
                    // When a guided attempt is logged out, it is retried again, with the logout
                    // event's code as the extra type, if that channel is allowed and configured.
                    if (oldType != LoginType.UNKNOWN && event.loginMode == LoginScene.QUICK_LOGIN_GUIDE_UC &&
                            SdkContext.getInstance().isChannelAllowed(((LoginResultHandler.LogoutEvent) event).code)
                            && SdkContext.getPolicy().hasPlatform(LoginType.fromCode(((LoginResultHandler.LogoutEvent) event).code))) {

                        LoginType logoutType = LoginType.fromCode(((LoginResultHandler.LogoutEvent) event).code);

                        pendingTask.send(new LoginParams(30,
                                oldType, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE_UC, event.message, null)).withExtraType(logoutType));
                    } else {
                        // Otherwise the error is forced to show as a dialog; any exception while
                        // showing it is ignored.
                        try {
                            ((LoginResultHandler.FailureEvent) event).error.alerter = AlerterType.DIALOG;
                            DialogBuilder.fromAlertInfo(activity, ((LoginResultHandler.FailureEvent) event).error, null).show();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            } else if (LoginResultHandler.EventType.LOGIN_SUCCESS == event.eventType) {
                LoginResult3 rtn = LoginRequestFactory.createSingleLogin(loginData);
                rtn.setRestored(true);
                controller.saveResult(rtn);
                dialog.finishWithResult(event, loginData.getCallback());
            }
        }

    }

    /**
     * Logs and shows the error. When the dialog is dismissed, codes 10012 and 10013 delete the
     * account in selectedKey; other codes leave the list unchanged.
     */
    private void showLoginFailure(LoginResultHandler.FailureEvent event) {
        try {
            final AlertInfo e = event.error;
            Logger3.logDebug("Login Failed:" + e.code);
            DialogBuilder.fromAlertInfo(activity, event.error, new DialogCallback() {
                @Override
                public void onDismiss() {
                    switch (e.code) {
                        case 10012:
                        case 10013:
                            deleteQuickLogin();
                            break;
                    }
                }
            }).show();
        } catch (Exception x) {
            // ignore
        }
    }

    /**
     * Builds the dialog title from the nickname, adding the role in parentheses outside simple
     * mode when the role is non-empty and not "--". For example, "Ann" with role "Knight" becomes
     * "Ann (Knight)". A null nickname gives a null title.
     */
    private void showDeleteDialog(UserSession account) {
        if (account == null) return;
        String nickName = account.nickName;

        String roleName = null;

        if (nickName != null) {
            StringBuilder sb = new StringBuilder(nickName);
            if (!simpleMode && (!TextUtils.isEmpty(account.roleName) && !account.roleName.equals("--"))) {
                sb.append(" (");
                sb.append(account.roleName);
                sb.append(")");
            }
            roleName = sb.toString();
        }

        ConfirmDialog.showConfirmDialog(activity, LoginType.fromCode(account.loginType),
                roleName, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login_delete_warning),
                ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteQuickLogin();

                        AnalyticsTracker.getInstance().logViewClicked(activity, "delete_confirmed");
                    }
                },
                ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().logViewClicked(activity, "delete_canceled");
                    }
                });
    }

    /**
     * Deletes the selected account from a newly obtained store, then drops every visible item with
     * that uid. It moves the first overflow item up and finally rebuilds both lists through
     * refreshItems.
     */
    private void deleteQuickLogin() {
        Logger3.logDebug("deleteQuickLoginInfo, key:" + selectedKey);

        ServiceFactory serviceFactory = new ServiceFactory(activity, SdkContext.getInstance().getGameId());

        QuickLoginAccountStore store = serviceFactory.getQuickLoginService();
        store.deleteAccount(store.getAccount(selectedKey).toLoginResult());

        Iterator<AccountListAdapter.AccountItem> itr = quickLoginItems.iterator();
        while (itr.hasNext()) {
            AccountListAdapter.AccountItem item = itr.next();
            final UserSession account = item.account;
            if (account != null && account.uid.equals(selectedKey)) {
                itr.remove();
            }
        }

        if (overflowItems != null && !overflowItems.isEmpty()) {
            // Fills the freed slot with the next held-back account.
            quickLoginItems.add(overflowItems.remove(0));
        }

        refreshItems();

    }

    /**
     * Rebuilds the lists and recomputes quickLoginEmpty with the same rule as loadQuickLoginItems.
     * When the list is empty it falls back to NORMAL so the empty layout can be shown.
     */
    private void refreshItems() {
        loadQuickLoginItems();

        if (accountManager.noAutoLoginAccount() || !SdkContext.getPolicy().getLoginFlags().autoLogin
                 || quickLoginItems.isEmpty()) {
            quickLoginEmpty = true;
        } else {
            quickLoginEmpty = false;
        }

        if (quickLoginEmpty) {
            displayMode = AccountListAdapter.ItemMode.NORMAL;
        }

        // An expanded list keeps its "more" view hidden; any other mode refreshes the normal
        // views.
        if (displayMode == AccountListAdapter.ItemMode.NORMAL_ALL) {
            hideMoreButton();
        } else {
            showNormalViews();
        }

        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }
    }
}
