/*
 * Builds the account center page: a header describing the current login (id, nickname, login-type
 * icon, guest warning) and a grid of action entries taken from the controller's pages in the order
 * of ApiCallback.entryKeys. onCreateView loads the current login, then configureEntry gives each
 * kept entry a view binder and a click handler for its key, and bindViews fills the header from
 * cached data or from a server fetch. The fields currentAccount, accountId and accountName are a
 * shared snapshot that loadCurrentAccount refreshes, and the header methods read them. Logout,
 * forced logout and re-login leave the page through dialog.finishWithResult with loginData's
 * callback.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import com.netease.mpay.oversea.thirdapi.ThirdApiAuth;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

public class UserCenterFragment extends BasePage {

    @Override
    public String getTitle() {
        // Returns a title key, not display text; a null account falls back to "user_center".
        return (currentAccount!=null && (currentAccount.loginType==LoginType.GUEST)) ? "user_center_guest" : "user_center";
    }

    private View rootView;
    private RecyclerView entryList;
    private EntryAdapter entryAdapter;
    private View currentUserView;
    private TextView guestWarningView;
    private TextView emptyStubView;
    private TextView displayIdView;
    private TextView nicknameView;
    private ImageView loginTypeView;
    private View nicknameProgressBar;

    /**
     * The filtered, configured entries behind the grid; the same list instance is handed to
     * EntryAdapter.
     */
    private ArrayList<LoginResult3> entries;
    /**
     * Snapshot of the current login, replaced by each loadCurrentAccount call; null when no login
     * is stored.
     */
    private LoginUser currentAccount;
    /**
     * Copies of currentAccount's uid and account, both null when currentAccount is null.
     */
    private String accountId, accountName;
    /**
     * Set when the account deletion entry is opened; onUserVisible consumes it once to refetch the
     * header data.
     */
    private boolean refreshOnResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: getTitle, the entry filtering below and configureEntry all read
        // currentAccount and accountId.
        loadCurrentAccount();

        rootView = inflater.inflate(R.layout.netease_mpay_oversea__user_center, container, false);

        ImageView logo = rootView.findViewById(R.id.netease_mpay_oversea__logo);
        // The logo follows the passport variant first and falls back to the theme setting only
        // when neither variant applies.
        if(LoginType.NT_PASSPORT.isEnyiPassport()) {
            logo.setImageResource(R.drawable.netease_mpay_oversea__usercenter_home_logo_envoy);
        } else if(LoginType.NT_PASSPORT.isLongyiPassport()) {
            logo.setImageResource(R.drawable.netease_mpay_oversea__usercenter_home_logo_longe);
        } else {
            logo.setImageResource(SdkContext.getSettings().isStellarTheme() ? R.drawable.netease_mpay_oversea__usercenter_home_logo_stellar : R.drawable.netease_mpay_oversea__usercenter_home_logo);
        }

        if(logo != null) {
            logo.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    // the version label appears after repeated taps on the logo
                    if(versionTapCount >= 4) {
                        // The first four taps only raise versionTapCount from 0 to 4, so the fifth
                        // tap and every later one reach this branch; the count then stays at 4.
                        TextView versionTextView = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__version);
                        if(versionTextView != null) {
                            versionTextView.setVisibility(View.VISIBLE);
                            // The label is the SDK version followed by the client debug flag and
                            // the debug flag, joined by a hyphen inside parentheses.
                            String ver = String.format("%s(%s-%s)", "a3.9.0",SdkContext.getInstance().getClientDebugFlag(),SdkContext.getInstance().getDebugFlag());
                            versionTextView.setText(ver);
                        }
                    } else {
                        versionTapCount++;
                    }
                }
            });
        }

        rootView.findViewById(R.id.netease_mpay_oversea__loading).setVisibility(View.GONE);
        entryList = rootView.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        entryList.setVisibility(View.VISIBLE);
        entries = new ArrayList<>();
        // A user counts as valid only when the account has both a uid and a token; this decides
        // hidden entries and clickability.
        boolean isUserValid = false;
        if(currentAccount!=null && currentAccount.hasUidAndToken()) {
            isUserValid = true;
        }
        // The grid order follows entryKeys; keys with no page registered in the controller are
        // skipped.
        for(String key : ApiCallback.entryKeys) {
            LoginResult3 r = (LoginResult3) controller.getPages().get(key);
            // Hidden entries are dropped only when there is no valid user; with a valid user they
            // still go through the checks below.
            if(r==null || (r.isHidden() && !isUserValid)) {
                continue;
            }
            // Every kept entry becomes clickable exactly when the user is valid.
            r.setClickable(isUserValid);
            if((isFixedAction(key) || isWebUrl(r.getUrl()) || r.isOpenByApp()) && r.visible) {
                entries.add(configureEntry(r));
            }
        }
        entryAdapter = new EntryAdapter(activity, entries);
        entryList.setAdapter(entryAdapter);

        // Two columns in portrait, three in landscape; orientation is read once here, when the
        // view is created.
        int columnCount = 2;
        final int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 3;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, columnCount);
        entryList.setLayoutManager(gridLayoutManager);
        // The same dimension is used below as both the horizontal and the vertical child offset.
        int paddingTop = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__padding_6);

        entryList.offsetChildrenHorizontal(paddingTop);
        entryList.offsetChildrenVertical(paddingTop);
        // Passing true lets the header show the id at once and then fetch fresh account data from
        // the server.
        bindViews(rootView, true);
        return rootView;
    }

    /**
     * Mutates the given entry in place (select callback, binder, click listener, and for some keys
     * a red point or request code) and returns the same object. The branch is chosen by entry.key;
     * keys not matched fall through to the generic handler.
     */
    private LoginResult3 configureEntry(LoginResult3 entry) {
        entry.selectCallback = pageData.selectCallback;
        // 设置 Action 元素的 binder，来满足它需要的外观
        entry.binder = new LoginResult3.ViewBinder() {
            @Override
            public void bind(View view) {
                // Only quick_login entries get a visible effect; for every other key the binder
                // does nothing. The switch image is drawn only while an account exists and is not
                // logged out.
                if(entry.key.equals("quick_login")) {
                    if (currentAccount != null && !currentAccount.isLoggedOut()) {
                        ImageView onOffView = (ImageView) view.findViewById(R.id.netease_mpay_oversea__icon);
                        if (currentAccount.quickLoginEnable) {
                            if(onOffView != null) {
                                // The background is cleared so that only the switch image shows.
                                onOffView.setBackgroundResource(0);
                            }
                            onOffView.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__usercenter_home_switch_on));
                        } else {
                            if(onOffView != null) {
                                onOffView.setBackgroundResource(0);
                            }
                            onOffView.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__usercenter_home_switch_off));
                        }
                    }
                }
            }
        };
        // For guest or unknown accounts with an id, the bind entry gets a red point while no bind
        // ticket is recorded for that id and the entry is enabled. A guest "u1" with
        // checkBindTicket("u1") false and an enabled entry shows the point.
        if(entry.key.equals("bind")) {
            // This service instance is captured by the click listener below and reused by
            // clearRedPoint to save the ticket.
            SdkConfigStore sdkConfigService = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getSdkConfigService();
            if(currentAccount != null && currentAccount.loginType != null && !TextUtils.isEmpty(accountId)) {
                if(currentAccount.loginType == LoginType.GUEST  || currentAccount.loginType == LoginType.UNKNOWN) {
                    entry.redPoint = !sdkConfigService.getConfig().checkBindTicket(accountId) && entry.enabled;
                }
            }

            // Clicks go through clearRedPoint, which navigates first and clears the red point only
            // when navigation succeeds.
            entry.clickListener = new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    clearRedPoint(v, entry, sdkConfigService);
                }
            }.enableCustomClick();
        } else if(entry.key.equals("restore_account")) {
            // restore_account
            entry.requestCode = 121;
            // Restore goes through restoreAccount, which runs a login flow for guest accounts
            // before navigating.
            entry.clickListener = new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    restoreAccount(entry);
                }
            }.enableCustomClick();

        } else if(entry.key.equals("security_email")) {
            // security_email
            entry.requestCode = 100;
            // Navigates directly, carrying the request code assigned just above.
            entry.clickListener = new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    controller.navigate(entry);
                }
            }.enableCustomClick();

        } else if(entry.key.equals("logout")) {
            // logout
            entry.clickListener = new CustomClickListener() {
                // Asks for confirmation first; the negative button's handler is empty, so
                // cancelling only dismisses the dialog.
                @Override
                protected void onCustomClick(View v) {

                    // 提示是否注销
                    String msg=ResourceUtil.getString(activity, R.string.netease_mpay_oversea__alert_logout);
                    String yesLabel=ResourceUtil.getString(activity,R.string.netease_mpay_oversea__confirm_sure);
                    String noLabel=ResourceUtil.getString(activity,R.string.netease_mpay_oversea__confirm_cancel);

                    DialogHelper.DialogBuilder
                            .createDialog(activity, msg, yesLabel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            // 数据分析内容
                                            AnalyticsTracker.getInstance().setUserId(null);
                                            // The logout is tracked after the analytics user id
                                            // has been cleared, with "account_center" as its
                                            // source.
                                            AnalyticsTracker.getInstance().trackLogout("account_center");

                                            // Resets the shared loggedOut flag to false before the
                                            // result is delivered.
                                            SdkContext.getPolicy().loggedOut.set(false);
                                            // Reads the login again from the login service instead
                                            // of using currentAccount, so the loop below sees the
                                            // latest stored login.
                                            final LoginManager2 loginService = (new ServiceFactory(activity, SdkContext.getInstance().getGameId())).getLoginService();
                                            LoginUser loginUser = loginService.getCurrentLogin();
                                            // clear the third-party login state of every login type flagged on the user
                                            if(null != loginUser) {
                                                for(LoginType loginType : loginUser.availableTypes){
                                                    // Only login types whose flag is set in
                                                    // loginAccounts have their third-party state
                                                    // switched, each by its type code.
                                                    if(loginType.hasFlag(loginUser.loginAccounts)) {
                                                        ThirdApiAuth.switchAccount(activity, loginType.getCode());
                                                    }
                                                }
                                            }

                                            // Ends the dialog with a switch-account LogoutEvent
                                            // carrying alert code 10005 and no message, delivered
                                            // to loginData's callback.
                                            dialog.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, new AlertInfo(10005, null)), loginData.getCallback());
                                        }
                                    }, noLabel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).show();
                }
            }.enableCustomClick();
        } else if(entry.key.equals("quick_login")) {
            entry.clickListener = new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    // Clicks are ignored when no account is loaded.
                    if (currentAccount == null) {
                        return;
                    }
                    // The session opened here is closed in both callbacks of the toggle task.
                    SessionManager3.getInstance().getSession(activity);
                    // The state is captured at click time; the success branch flips the account
                    // from this value, not from the server's reply.
                    final boolean quickLoginOn = currentAccount.quickLoginEnable;
                    // Logs the target state: "quick_login_off" when quick login is currently on,
                    // and the reverse.
                    AnalyticsTracker.getInstance().logViewClicked(activity, quickLoginOn ? "quick_login_off" : "quick_login_on");

                    ToggleQuickLoginTask toggleQuickLoginTask = new ToggleQuickLoginTask(activity, SdkContext.getInstance().getGameId(), currentAccount.uid, currentAccount.account, !quickLoginOn, new ResultCallback2<TokenData>() {
                        @Override
                        public void onSuccess(TokenData accountResult) {
                            SessionManager3.getInstance().closeSession();
                            ImageView onOffView = (ImageView) v.findViewById(R.id.netease_mpay_oversea__icon);
                            // The local flag and the switch image on the clicked item are updated
                            // only after the request succeeds, so a failure leaves both unchanged.
                            if (quickLoginOn) {
                                currentAccount.quickLoginEnable = false;
                                if(onOffView != null) {
                                    onOffView.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__usercenter_home_switch_off));
                                }
                            } else {
                                currentAccount.quickLoginEnable = true;
                                if(onOffView != null) {
                                    onOffView.setImageResource(ResourceUtil.getResourceId(R.drawable.netease_mpay_oversea__usercenter_home_switch_on));
                                }
                            }
                            // The result's token field is shown as toast text when a result is
                            // returned.
                            if(null != accountResult) {
                                DialogHelper.DialogBuilder.createToast(activity, accountResult.token).show();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, AlertInfo detail) {
                            SessionManager3.getInstance().closeSession();
                            // Only a failure whose detail code is 10005, with the activity still
                            // alive, ends the dialog as a logout; any other failure just closes
                            // the session.
                            if (10005 == detail.code && activity != null && !activity.isFinishing()) {
                                dialog.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, detail), loginData.getCallback());
                            }
                        }
                    });
                    toggleQuickLoginTask.execute();
                }
            }.enableCustomClick();
        } else {
            // others
            entry.clickListener = new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    Logger3.logDebug("enter:" + entry.key);
                    // App-opened entries send a MethodCallRequest with the key and the entrance's
                    // extra data through pendingTask and skip navigation.
                    if (entry.isOpenByApp()) {
                        pendingTask.send(new MethodCallRequest(entry.key, entry.getEntrance().extraData));
                        return;
                    }

                    // After account deletion is opened, the header is refetched the next time the
                    // page becomes visible.
                    if ("account_deletion".equals(entry.key)) {
                        refreshOnResume = true;
                    }

                    // Migration code generation goes through a bind-for-migrate setting step when
                    // migration is enabled; otherwise the key navigates like any other.
                    if ("gen_migrate_code".equals(entry.key) && SdkContext.getPolicy().isMigrateEnabled()) {
                        // Binding is needed when the account can use NT_PASSPORT but the policy
                        // holds no verified AccountInfo2 for its uid; an absent AccountInfo2
                        // counts as unverified.
                        boolean needBindMigrationAccount = false;
                        if (currentAccount != null) {
                            AccountInfo2 accountInfo = SdkContext.getPolicy().getAccount(currentAccount.uid);
                            boolean verified = false;
                            if (accountInfo != null) {
                                verified = accountInfo.isVerified();
                            }
                            if (currentAccount.availableTypes.contains(LoginType.NT_PASSPORT) && !verified) {
                                needBindMigrationAccount = true;
                            }
                        }
                        // Migration is already enabled inside this branch, so the first path is
                        // taken exactly when no binding is needed.
                        if (SdkContext.getPolicy().isMigrateEnabled() && (!needBindMigrationAccount || !SdkContext.getPolicy().isMigrateEnabled())) {
                            // The loading indicator is keyed by this page's key and hidden in the
                            // callback before the outcome is handled.
                            controller.showLoading(pageData.key);
                            SessionManager3.getInstance().getSession(activity);
                            AccountPresenter.openSetting(activity, LoginScene.BIND_FOR_MIGRATE, new CallResultListener<User>() {
                                @Override
                                public void onResult(CallResult<User> callResult) {
                                    SessionManager3.getInstance().closeSession();
                                    controller.hideLoading(pageData.key);
                                    if (callResult.isSuccess()) {
                                        // Navigation to the migration page happens only after the
                                        // setting step succeeds; a failure shows its message as a
                                        // toast.
                                        controller.navigate(entry);
                                    } else {
                                        UserCenterFragment.this.showToast(callResult.getMessage());
                                    }
                                }
                            });
                        } else {
                            // Same setting step and callback, without opening a session first.
                            controller.showLoading(pageData.key);
                            AccountPresenter.openSetting(activity, LoginScene.BIND_FOR_MIGRATE, new CallResultListener<User>() {
                                @Override
                                public void onResult(CallResult<User> callResult) {
                                    SessionManager3.getInstance().closeSession();
                                    controller.hideLoading(pageData.key);
                                    if (callResult.isSuccess()) {
                                        controller.navigate(entry);
                                    } else {
                                        UserCenterFragment.this.showToast(callResult.getMessage());
                                    }
                                }
                            });
                        }
                    } else {
                        // Every other entry navigates directly.
                        controller.navigate(entry);
                    }
                }
            }.enableCustomClick();
        }
        return entry;
    }

    /**
     * Navigates first and, only if navigate returns true for a guest or unknown account with an
     * id, records the bind ticket so the red point stays gone.
     */
    private void clearRedPoint(View v, LoginResult3 entry, SdkConfigStore sdkConfigService) {
        if(controller.navigate(entry)) {

            if(currentAccount != null && currentAccount.loginType != null && !TextUtils.isEmpty(accountId)) {
                if(LoginType.GUEST == currentAccount.loginType || LoginType.UNKNOWN == currentAccount.loginType) {
                    // 标记为已处理
                    entry.redPoint = false;
                    SessionFlags flags = sdkConfigService.getConfig();
                    // The ticket is stored per accountId, so configureEntry's checkBindTicket for
                    // this id returns true on later builds and no red point is set.
                    flags.setBindTicket(accountId, true);
                    sdkConfigService.saveConfig(flags);

                    // The item view is updated directly because the adapter is not notified;
                    // entry.redPoint is already false for any later rebind.
                    View redPoint = v.findViewById(R.id.netease_mpay_oversea__red_point);
                    if(redPoint != null) {
                        redPoint.setVisibility(entry.redPoint ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Caches the item's child views once per inflated layout so bind can reuse them when the
     * holder is recycled.
     */
    private static class EntryHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView iconView;
        private TextView titleView;
        private View redPointView;

        public EntryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.netease_mpay_oversea__icon);
            titleView = (TextView) itemView.findViewById(R.id.netease_mpay_oversea__title);
            redPointView = itemView.findViewById(R.id.netease_mpay_oversea__red_point);
        }

        /**
         * Applies one entry to this holder: title fitted to a fixed box, square icon, ripple, red
         * point, enabled state on three views and a fresh click listener, then the entry's binder.
         */
        void bind(final Context context, final LoginResult3 entry) {
            titleView.setText(entry.text);
            // The height and width dimensions bound the box that fitTextSize shrinks the title
            // text to fit.
            int h = context.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_height_42);
            int w = context.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_110);
            TextHelper.fitTextSize(entry.text, titleView, w, h);
            int s = context.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_22);
            (entry.icon).bind(iconView, s, s);
            UiUtils.setRippleBackground(itemView.getBackground(), itemView, context.getResources().getColor(R.color.netease_mpay_oversea__usercenter_entry_ripple));
            redPointView.setVisibility(entry.redPoint ? View.VISIBLE : View.GONE);

            titleView.setEnabled(entry.enabled);
            iconView.setEnabled(entry.enabled);
            itemView.setEnabled(entry.enabled);

            // The listener is set on every bind so that a recycled holder calls the entry it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries without a click listener still log the click below.
                    if (entry.clickListener != null) {
                        entry.clickListener.onClick(v);
                    }
                    // quick_login is skipped here because its own listener already logs an on or
                    // off event.
                    if (!"quick_login".equals(entry.key)) { // 快速登录开关点击时记录logViewClicked日志
                        AnalyticsTracker.getInstance().logViewClicked(context, entry.key);
                    }
                }
            });
            // The binder runs last so the quick_login switch image replaces the icon bound above.
            entry.binder.bind(itemView);
        }
    }

    /**
     * Displays the shared entries list; the context is cast to Activity for inflation, so it has
     * to be an Activity.
     */
    private static class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        private Context context;
        private ArrayList<LoginResult3> entries;

        EntryAdapter(Context context, ArrayList<LoginResult3> entries) {
            this.context = context;
            this.entries = entries;
        }

        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = ((Activity) context).getLayoutInflater().inflate(R.layout.netease_mpay_oversea__user_center_item, parent, false);
            EntryHolder entryHolder = new EntryHolder(v);
            return entryHolder;
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            // Uses the holder's adapter position rather than the position argument to pick the
            // entry.
            int pos = holder.getAdapterPosition();
            holder.bind(context, entries.get(pos));
        }

        @Override
        public long getItemId(int position) {
            // Item ids equal positions, so an entry's id changes if the list order changes.
            return position;
        }
    }

    @Override
    public void onPause() {
        // Reloads the login and refreshes the header; bindViews must already have run so the
        // header views are non-null.
        loadCurrentAccount();
        if (currentAccount == null || TextUtils.isEmpty(accountId) || currentAccount.isLoggedOut()) {
            currentUserView.setVisibility(View.INVISIBLE);
        } else {
            showAccountInfo();
        }
    }

    private void loadCurrentAccount() {
        // A new ServiceFactory is created on each call; the three fields are set together so they
        // describe the same login.
        final ServiceFactory accountRepository = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
        final LoginManager2 loginService = accountRepository.getLoginService();
        currentAccount = loginService.getCurrentLogin();
        accountId = currentAccount != null ? currentAccount.uid : null;
        accountName = currentAccount != null ? currentAccount.account : null;
    }

    /**
     * Looks each header view up once and keeps it in its field. With bindUserSafe true and both id
     * and name present, it shows the id and starts a server fetch; otherwise it fills the header
     * from cached data.
     */
    private void bindViews(final View rootView, boolean bindUserSafe) {
        if (currentUserView == null) {
            currentUserView = rootView.findViewById(R.id.netease_mpay_oversea__current_user);
        }
        if (guestWarningView == null) {
            guestWarningView = rootView.findViewById(R.id.netease_mpay_oversea__guest_warnning);
            // The guest warning text is set only on the first lookup.
            guestWarningView.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_warnning));
        }

        if( emptyStubView == null) {
            emptyStubView = rootView.findViewById(R.id.netease_mpay_oversea__empty_stub);
        }
        if (displayIdView == null) {
            displayIdView = (TextView) currentUserView.findViewById(R.id.netease_mpay_oversea__id);
        }
        if (nicknameProgressBar == null) {
            nicknameProgressBar = currentUserView.findViewById(R.id.netease_mpay_oversea__nickname_progress_bar);
        }
        if (nicknameView == null) {
            nicknameView = (TextView) currentUserView.findViewById(R.id.netease_mpay_oversea__nickname);
            nicknameView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (loginTypeView == null) {
            loginTypeView = (ImageView) currentUserView.findViewById(R.id.netease_mpay_oversea__login_type);
        }
        // The header is shown only for a loaded, not logged-out account with a non-empty id;
        // otherwise it is made invisible.
        if (currentAccount != null && !TextUtils.isEmpty(accountId) && !currentAccount.isLoggedOut()) {
            // onCreateView passes true, which starts a fetch; a successful fetch calls back with
            // false, which lands in showAccountInfo, so fetching does not repeat.
            if (!bindUserSafe || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accountName)) {
                showAccountInfo();
            } else {
                displayIdView.setText(ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__display_id, accountId));
                fetchAccountInfo(rootView);
            }
        } else {
            currentUserView.setVisibility(View.INVISIBLE);
        }
    }

    private void fetchAccountInfo(final View rootView) {
        // Needs currentAccount to be non-null because its login type is read here; every callback
        // checks that the activity is still alive before touching the UI.
        AccountLoginTask4 task = new AccountLoginTask4(activity, SdkContext.getInstance().getGameId(), loginData.mode, accountId, accountName, currentAccount.loginType, false,
                new BaseLoginHandler<AccountInfo2>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
                    @Override
                    public void onSuccess(AccountInfo2 data) {
                        if (activity != null && !activity.isFinishing()) {
                            // A null result falls back to the cached account data.
                            if (data == null) {
                                showAccountInfo();
                                return;
                            }
                            // Stores the fetched info under accountId, reloads the snapshot and
                            // rebinds with false so the header is drawn without another fetch.
                            SdkContext.getPolicy().putAccount(accountId, data);
                            loadCurrentAccount();
                            bindViews(rootView, false);
                        }
                    }

                    @Override
                    public void onErrorCode(int code, AlertInfo detail) {
                        if (activity != null && !activity.isFinishing()) {
                            showAccountInfo();
                        }
                    }

                    @Override
                    public void onSuccess2(AlertInfo detail) {
                        if (activity != null && !activity.isFinishing()) {
                            // This outcome ends the dialog as a switch-account logout carrying the
                            // given detail.
                            dialog.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, detail), loginData.getCallback());
                        }
                    }

                    @Override
                    public void onLoginDone(String session, AccountInfo3 data) {
                        if (activity != null && !activity.isFinishing()) {
                            // The returned login data is marked as GUEST before it is delivered as
                            // a switch-account login success.
                            data.platform = LoginType.GUEST;
                            dialog.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT, session, data), loginData.getCallback());
                        }
                    }

                    @Override
                    public void onFailure(AlertInfo detail) {
                        if (activity != null && !activity.isFinishing()) {
                            // Failure also ends the dialog as a switch-account logout.
                            dialog.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, detail), loginData.getCallback());
                        }
                    }

                });
        task.execute();
    }

    /**
     * Needs a non-null currentAccount and header views already looked up by bindViews.
     */
    private void showAccountInfo() {
        // The uid-and-token state drives the guest warning, the empty stub and whether the
        // nickname is enabled.
        boolean state = currentAccount.hasUidAndToken();
        displayIdView.setText(ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__display_id, currentAccount.uid));
        // Guest or unknown accounts show the warning when they have a uid and token and the stub
        // otherwise; other types show the stub and no warning.
        if (currentAccount.loginType == LoginType.GUEST || currentAccount.loginType == LoginType.UNKNOWN) {
            guestWarningView.setVisibility(state ? View.VISIBLE : View.GONE);
            emptyStubView.setVisibility(state ? View.GONE : View.VISIBLE);
        } else {
            guestWarningView.setVisibility(View.GONE);
            emptyStubView.setVisibility(View.VISIBLE);
        }
        nicknameView.setVisibility(View.VISIBLE);
        nicknameProgressBar.setVisibility(View.GONE);
        loginTypeView.setVisibility(View.VISIBLE);
        // An UNKNOWN account that is linked is shown as INHERIT, and an unlinked UNKNOWN as GUEST;
        // other types are shown as themselves.
        boolean isInheritedAccount = (currentAccount.linked && LoginType.UNKNOWN == currentAccount.loginType);
        LoginType loginType = null;
        if (currentAccount.loginType == LoginType.UNKNOWN) {
            loginType = isInheritedAccount ? LoginType.INHERIT : LoginType.GUEST;
        } else {
            loginType = currentAccount.loginType;
        }

        ChannelItem.ChannelDisplay display = ChannelItem.createIconInfo(activity, loginType, false);
        String nickname = currentAccount.nickname;
        // An empty nickname, or any inherited account, uses the channel title instead; a linked
        // UNKNOWN account with nickname "Ann" still shows the INHERIT title.
        if (TextUtils.isEmpty(nickname) || isInheritedAccount) {
            nickname = display.getTitle();
        }
        loginTypeView.setImageDrawable(display.getIcon());
        nicknameView.setText(nickname);
        nicknameView.setEnabled(state);
    }

    @Override
    public void onUserVisible(boolean first) {
        // Refetches only when the first flag is passed with refreshOnResume set, and clears the
        // flag so this runs once per deletion visit.
        if (first && refreshOnResume) {
            refreshOnResume = false;
            fetchAccountInfo(rootView);
        }
    }

    boolean isWebUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"));
    }

    boolean isFixedAction(String key) {
        if (key == null) {
            return false;
        }
        // These five keys have their own branches in configureEntry and are kept even without a
        // web URL.
        return key.equals("bind") || key.equals("logout") || key.equals("quick_login") || key.equals("restore_account") || key.equals("security_email");
    }

    private void restoreAccount(final LoginResult3 entry) {
        // A guest is matched either by the same enum constant or by a login type with GUEST's
        // code.
        if(currentAccount != null && (LoginType.GUEST == currentAccount.loginType
                || (currentAccount.loginType != null && LoginType.GUEST.getCode() == currentAccount.loginType.getCode()))) {
            // 调起登录流程
            LoginFlow guestLoginFlow = new LoginFlow();
            // The flow's three callbacks each close the session; only onVerified goes on to
            // navigate.
            guestLoginFlow.start(activity, SdkContext.getInstance().getGameId(), loginData.mode, currentAccount, new LoginFlow.LoginFlowListener() {

                @Override
                public void onFailure(AlertInfo detail) {
                    SessionManager3.getInstance().closeSession();

                    if (activity != null && !activity.isFinishing()) {
                        // Failure shows an alert built from the detail; its confirm handler does
                        // nothing beyond dismissing.
                        DialogHelper.DialogBuilder.fromAlertInfo(activity, detail, new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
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
                    controller.navigate(entry);
                }
            });
            return;
        }
        // Non-guest accounts, or no account, navigate directly.
        controller.navigate(entry);
    }

    /**
     * Counts logo taps for the version label; it is only incremented, and only while below 4.
     */
    private int versionTapCount = 0;
}
