/*
 * Lists the stored quick-login accounts and routes the user's choices from that list. onCreateView
 * loads the current login session and the account store, then initViews filters the stored
 * accounts into the shared accounts list and hands that same list to an adapter. Item callbacks
 * record lastLoginType and lastAccountId before acting. onActivityResult later reads those two
 * fields to decide which account to drop, or which login page to open, after a result with request
 * code 27 or 30. Leaving the page, whether by the back button, the back view or emptying the list,
 * goes through the login listener's auto-login request.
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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.EmailLoginPage;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.NtPassportLoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class QuickLoginListFragment extends BasePage {
    private static final LoginScene defaultScene = LoginScene.QUICK_LOGIN;
    /**
     * True when the policy's remember flag is off. It hides the title region, picks the simple
     * item layout, preselects every item and allows two columns in landscape.
     */
    private boolean simpleMode = false;
    /**
     * Toggled by the edit view and copied onto every item, so the adapter redraws all rows in the
     * same mode.
     */
    private AccountListAdapter.ItemMode editMode = AccountListAdapter.ItemMode.NORMAL;
    AccountListAdapter adapter;
    ArrayList<AccountListAdapter.AccountItem> accounts;
    /**
     * Both item callbacks set this and lastAccountId before anything else, so result handling and
     * dialog callbacks refer to the account touched last; until then they hold the UNKNOWN code
     * and null.
     */
    private int lastLoginType = LoginType.UNKNOWN.getCode();
    private String lastAccountId = null;
    private QuickLoginAccountStore accountRepo;
    private LoginUser session;

    @Override
    public String getTitle() {
        return "quick_login_list";
    }

    /**
     * Closes nothing itself: it asks the listener to start auto login, and does nothing when no
     * listener is set.
     */
    private void closeDialog() {
        if( pageData.loginListener != null )
        {
            pageData.loginListener.onAutoLoginRequested();
        }
    }

    @Override
    public boolean onBackPressed() {
        if( pageData.loginListener != null )
        {
            pageData.loginListener.onAutoLoginRequested();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Removes every item whose account uid equals key, so duplicates all go, and keeps items with
     * a null account. It then refreshes the adapter and, once the list is empty, leaves through
     * closeDialog.
     */
    private void removeAccount(final String key) {
        Logger3.logDebug("key:"+key);
        new ServiceFactory( activity, appKey ).getQuickLoginService().hasAccount( key );
        // An explicit iterator lets items be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<AccountListAdapter.AccountItem> iterator = accounts.iterator();
        while( iterator.hasNext() )
        {
            AccountListAdapter.AccountItem item = iterator.next();
            if( item.account != null &&  item.account.uid.equals( key ) ) {
                iterator.remove();
            }
        }
        if( adapter != null ) {
            adapter.notifyDataSetChanged();
        }
        if( accounts.isEmpty() ) {
            closeDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both session and accountRepo must be set before initViews, which reads them while
        // building the list.
        session = new ServiceFactory( activity, SdkContext.getInstance().getGameId()).getLoginService().getLoginInfo();
        accountRepo = new ServiceFactory( activity, SdkContext.getInstance().getGameId()).getQuickLoginService();
        View root = inflater.inflate(R.layout.netease_mpay_oversea__channel_quick_login, container, false);
        initViews( root );

        return root;
    }

    /**
     * Returns early on a null root or context, leaving accounts and adapter unbuilt.
     */
    public void initViews( View root )
    {
        if( root == null )
        {
            return;
        }
        Context context = root.getContext();
        if( context == null )
        {
            return;
        }
        simpleMode = !( SdkContext.getPolicy().getLoginFlags().remember );

        RecyclerView mListView = (RecyclerView)root.findViewById( R.id.netease_mpay_oversea__quick_login_list );
        boolean landscape = isLandscape( context );
        View titleRegion = root.findViewById( R.id.netease_mpay_oversea__title_region );
        titleRegion.setVisibility( simpleMode ? View.GONE : View.VISIBLE );
        View view = root.findViewById( R.id.netease_mpay_oversea__back );
        view.setOnClickListener( new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                closeDialog();
            }
        }.enableCustomClick() );

        accounts = new ArrayList<>();

        // Each stored key is resolved to a session; null entries, placeholders and disabled
        // entries are skipped.
        for (String key: accountRepo.getAccounts() ) {
            UserSession account = accountRepo.getAccount( key );
            if( account != null && !account.isPlaceholder() && account.enabled ) {

                //隐去当前登录中的帐号
                if( session != null && session.hasUidAndToken() && account.sdkUid.equals(session.uid)  ){
                    continue;
                }
                AccountListAdapter.AccountItem item = new AccountListAdapter.AccountItem();
                // Accounts matching a session that has both uid and token were already skipped
                // above, so checked can only be true for a session that lacks uid or token and is
                // not logged out.
                item.checked = ( session != null && !session.isLoggedOut() && session.uid.equals(account.sdkUid));
                item.selected =  simpleMode;
                item.accountType = LoginType.fromCode(account.loginType);
                item.account = account;
                accounts.add( item );
            }
        }
        mListView.addItemDecoration( new DividerItemDecoration( activity, R.drawable.netease_mpay_oversea__login_popup_line ) );
        // Example: simple mode in landscape gives 2 columns; portrait or full mode gives 1.
        int spanCount = 1;
        if( simpleMode && landscape ) {
            spanCount = 2;
        }
        if( landscape ) {
            // Spacing is added only in landscape, using the padding_70 dimension for the chosen
            // span count.
            int itemPadding = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__padding_70);
            mListView.addItemDecoration( new GridSpacingDecoration( spanCount, itemPadding , 0) );
        }
        // The adapter gets the same accounts list object, so removeAccount's in-place edits show
        // after notifyDataSetChanged.
        adapter = new AccountListAdapter(
                activity,
                simpleMode ? R.layout.netease_mpay_oversea__channel_quick_login_item_simple : R.layout.netease_mpay_oversea__channel_quick_login_item,
                spanCount, true, accounts, new AccountListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, UserSession key) {
                lastLoginType = key.loginType;
                lastAccountId = key.uid;
                showDeleteConfirm( key );
            }

            @Override
            public void onItemLongClick(int position, UserSession key) {
                lastLoginType = key.loginType;
                lastAccountId = key.uid;
                if( pageData.loginListener != null )
                {
                    pageData.loginListener.onQuickLoginResult( key );
                }
            }
        } );


        mListView.setAdapter( adapter );
        // The layout manager uses the same spanCount as the adapter so item sizing and columns
        // agree.
        mListView.setLayoutManager( new GridLayoutManager( activity, spanCount ) );

        final TextView editIcon =  root.findViewById( R.id.netease_mpay_oversea__quick_login_edit_icon );
        final TextView editText = root.findViewById( R.id.netease_mpay_oversea__quick_login_edit_text );
        view = root.findViewById( R.id.netease_mpay_oversea__quick_login_edit );
        view.setOnClickListener( new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // NORMAL to EDITOR hides the icon, shows the complete text and logs "edit"; EDITOR
                // to NORMAL reverses this and logs "edit_confirm". Every item then gets the new
                // mode, followed by one full refresh.
                switch( editMode ) {
                    case NORMAL:
                        editMode  = AccountListAdapter.ItemMode.EDITOR;
                        editIcon.setVisibility( View.GONE );
                        editText.setText(ResourceUtil.getString( activity, R.string.netease_mpay_oversea__quick_login_complete ));
                        for(AccountListAdapter.AccountItem item : accounts ) {
                            item.itemMode = editMode;
                        }
                        AnalyticsTracker.getInstance().logViewClicked( activity , "edit");
                        break;
                    case EDITOR:
                        editMode  = AccountListAdapter.ItemMode.NORMAL;
                        editIcon.setVisibility( View.VISIBLE );
                        editText.setText( ResourceUtil.getString( activity, R.string.netease_mpay_oversea__quick_login_editor ) );
                        for(AccountListAdapter.AccountItem item : accounts ) {
                            item.itemMode = editMode;
                        }
                        AnalyticsTracker.getInstance().logViewClicked( activity , "edit_confirm");
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }.enableCustomClick() );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 27, a cancel carrying a FailureEvent shows the error, and a login success
        // finishes through the dialog with loginData's callback; other event types and null
        // results do nothing.
        if( 27 == requestCode ) {
            LoginResultHandler.BaseEvent event = dialog.parseResult( data );
            if( event != null && LoginResultHandler.EventType.CANCEL == event.eventType ) {
                if( event instanceof LoginResultHandler.FailureEvent ) {
                    final AlertInfo error = ( ( LoginResultHandler.FailureEvent ) event).error;
                    Logger3.logDebug( "Login Failed:" + error.code );

                    DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
                        @Override
                        public void onDismiss() {
                            if( error.code == 10012 ) {
                                // Runs only when the error dialog is dismissed, removing the
                                // account touched last, and only for code 10012.
                                removeAccount( lastAccountId );
                            }
                        }
                    };
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, error, callback).show();
                }
            }
            else if( event != null && LoginResultHandler.EventType.LOGIN_SUCCESS == event.eventType )
            {
                dialog.finishWithResult( event, loginData.getCallback() );
            }
        }
        else if( 30 == requestCode ) {
            LoginResultHandler.BaseEvent event = dialog.parseResult( data );
            if( event != null && LoginResultHandler.EventType.CANCEL == event.eventType ) {

                if(  event instanceof LoginResultHandler.FailureEvent )
                {
                    final AlertInfo error = ((LoginResultHandler.FailureEvent) event).error;
                    Logger3.logDebug( "Login Failed:" + error.code );

                    DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
                        @Override
                        public void onDismiss() {
                            if (error.code == 10012 || error.code == 10013 ) {
                                removeAccount(lastAccountId);
                            }
                        }
                    };
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, error, callback).show();
                }
            } else if( event != null && LoginResultHandler.EventType.LOGOUT == event.eventType ) {
                // The type comes from the account touched last; a never-touched page keeps UNKNOWN
                // and falls to the final else.
                LoginType loginType = LoginType.fromCode( lastLoginType );
                // First case: the logout came from the QUICK_LOGIN scene, and the last touched
                // type is both allowed as a channel and offered by the policy. An email type opens
                // the email page, a passport-family type opens the passport page, and anything
                // else opens the generic flow. Each of these runs in the QUICK_LOGIN_GUIDE scene
                // with the event message.
                if (loginType != LoginType.UNKNOWN && event.loginMode == LoginScene.QUICK_LOGIN
                        && SdkContext.getInstance().isChannelAllowed(lastLoginType) && SdkContext.getPolicy().hasPlatform(loginType)) {
                    if (loginType.isNtEmail()) {
                        new EmailLoginPage(activity, controller, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null).setLoginType(loginType), new LoginResultHandler(activity, false)).startLogin();
                    } else if (loginType.isNtPassportFamily()) {
                        new NtPassportLoginPage(activity, controller, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null).setLoginType(loginType), new LoginResultHandler(activity, false)).startLogin();
                    } else {
                        MpayLauncher.openFlowType30(activity, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null));
                    }
                } else if (
                        loginType != LoginType.UNKNOWN
                                && event.loginMode == LoginScene.QUICK_LOGIN_GUIDE
                                && SdkContext.getInstance().isChannelAllowed(((LoginResultHandler.LogoutEvent) (event)).code)
                                && SdkContext.getPolicy().hasPlatform(LoginType.fromCode(((LoginResultHandler.LogoutEvent) (event)).code))
                ) {
                    // Second case: the logout came from the QUICK_LOGIN_GUIDE scene. The target
                    // type is read from the LogoutEvent's own code rather than from lastLoginType,
                    // though lastLoginType must still be known.
                    LoginType guideLoginType = LoginType.fromCode(((LoginResultHandler.LogoutEvent) (event)).code);
                    if (guideLoginType.isNtEmail()) {
                        new EmailLoginPage(activity, controller, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null).setLoginType(guideLoginType), new LoginResultHandler(activity, false)).startLogin();
                    } else if (guideLoginType.isNtPassportFamily()) {
                        // the passport page gets the guided login type
                        new NtPassportLoginPage(activity, controller, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null).setLoginType(guideLoginType), new LoginResultHandler(activity, false)).startLogin();
                    } else {
                        // The generic flow receives the raw event code here, while the first case
                        // opens type 30 without passing a code.
                        MpayLauncher.openFlowWithType(activity, ((LoginResultHandler.LogoutEvent) event).code, new TransmissionData.LoginData(LoginScene.QUICK_LOGIN_GUIDE, event.message, null));
                    }
                } else {
                    // Fallback: the event is treated as a FailureEvent and its error is forced to
                    // show as a dialog. If the cast or display throws, the exception is swallowed
                    // and nothing is shown.
                    try {
                        ((LoginResultHandler.FailureEvent) event).error.alerter = AlerterType.DIALOG;
                        DialogHelper.DialogBuilder.fromAlertInfo(activity, ((LoginResultHandler.FailureEvent) event).error, null).show();
                    } catch (Exception e) {
                        //意外问题，不处理
                    }
                }
            } else if( event != null && LoginResultHandler.EventType.LOGIN_SUCCESS == event.eventType )
            {
                // A success finishes exactly as for request 27.
                dialog.finishWithResult( event, loginData.getCallback() );
            }
        }
    }

    /**
     * Reads the current resource configuration, so the answer follows rotation at the time of the
     * call.
     */
    public boolean isLandscape( Context context ) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The message is the nickname, plus " (role)" in full mode when roleName is non-empty and not
     * "--". For example, nickName "Ann" with roleName "Mage" gives "Ann (Mage)" in full mode and
     * "Ann" in simple mode.
     */
    private void showDeleteConfirm(final UserSession account) {
        if( account == null ) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        msg.append( account.nickName );

        if( !simpleMode ) {
            if( !TextUtils.isEmpty( account.roleName ) && !account.roleName.equals( "--" ) ) {
                msg.append( " (" );
                msg.append( account.roleName );
                msg.append( ")" );
            }
        }
        ConfirmDialog.showConfirmDialog( activity,
                LoginType.fromCode( account.loginType ),
                msg.toString(),
                ResourceUtil.getString( activity, R.string.netease_mpay_oversea__quick_login_delete_warning ),
                ResourceUtil.getString( activity, R.string.netease_mpay_oversea__confirm_sure ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming removes by the account's uid and then logs
                        // "delete_confirmed"; cancelling only logs "delete_canceled".
                        removeAccount( account.uid );
                        AnalyticsTracker.getInstance().logViewClicked( activity , "delete_confirmed");
                    }
                },
                ResourceUtil.getString( activity, R.string.netease_mpay_oversea__confirm_cancel ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().logViewClicked( activity , "delete_canceled");
                    }
                } );
    }
}
