/*
 * Builds a page where the user picks another login channel from a grid. onCreateView chooses a
 * layout by the policy's special mode and passes it to bindViews. bindViews sets the title,
 * restore, back and close buttons, filters the platform list, and fills a RecyclerView whose
 * selections go to pageData.loginListener. When there is no list view or no channel to show, the
 * page sends a cancelled LOGIN_BIND result instead of a grid. Back navigation refreshes the page
 * in special mode and otherwise asks the listener for automatic login.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginActivity;
import com.netease.mpay.oversea.ui.LoginResultHandler;

import java.util.ArrayList;

public class ChannelLoginFragment2 extends BasePage {



    @Override
    public String getTitle() {
        return "channel_login";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Special mode uses the passport layout and other modes use the channel list layout. Both
        // must contain the view IDs that bindViews looks up.
        int resId = SdkContext.getPolicy().isSpecialMode() ? R.layout.netease_mpay_oversea__passport_more : R.layout.netease_mpay_oversea__channel_login_more;
        View layout = inflater.inflate(resId, container, false);
        bindViews(layout);
        return layout;
    }

    @Override
    public boolean onBackPressed() {
        if (pageData.loginListener != null) {
            pageData.loginListener.onAutoLoginRequested();
            return true;
        }
        return false;
    }

    /**
     * Wires the views of an inflated layout. It returns early on a null layout or context, because
     * the resource lookups and isLandscape below need a context.
     */
    public void bindViews(View layout) {
        if (null == layout) {
            return;
        }
        Context context = layout.getContext();
        if (null == context) {
            return;
        }

        TextView titleView = (TextView) layout.findViewById(R.id.netease_mpay_oversea__channel_login_choose_text);
        if (titleView != null) {
            titleView.setText(ResourceUtil.getString(context, R.string.netease_mpay_oversea__login_channel_choose_type));
        }

        ImageView restoreBtn = (ImageView) layout.findViewById(R.id.netease_mpay_oversea__title_bar_restore_account);
        if (restoreBtn != null) {
            // With fast login on, this expression gives VISIBLE. With fast login off, the else
            // branch below sets GONE, so the value set here is replaced in that case.
            restoreBtn.setVisibility(!SdkContext.getPolicy().isFastLogin() && SdkContext.getInstance().isChannelAllowed(loginData.getLoginType().getCode()) ? View.INVISIBLE : View.VISIBLE);
        }
        // Only in fast login does the restore button get an action, and that action forwards to
        // onRestoreAccount.
        if (SdkContext.getPolicy().isFastLogin()) {
            restoreBtn.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    if (pageData.loginListener != null) {
                        pageData.loginListener.onRestoreAccount();
                    }
                }
            }.enableCustomClick());
        } else {
            restoreBtn.setVisibility(View.GONE);
        }

        setupPrivacy((ViewGroup) layout);
        RecyclerView lv_more = (RecyclerView) layout.findViewById(R.id.netease_mpay_oversea__channel_login_more_items);
        ArrayList<ChannelItem<ChannelItem.ChannelTip>> items = new ArrayList<ChannelItem<ChannelItem.ChannelTip>>();
        ArrayList<LoginSessionState.LoginChannel> tasks = SdkContext.getPolicy().getPlatformList();

        boolean landscape = isLandscape(context);
        // In special mode the grid lists only channels that are not a special type and are not in
        // getLoginChannels. For example, platforms A, B, C with login channels [B] and no special
        // types give A and C.
        if (SdkContext.getPolicy().isSpecialMode()) {
            ArrayList<LoginSessionState.LoginChannel> more_tasks = new ArrayList<LoginSessionState.LoginChannel>();
            for (LoginSessionState.LoginChannel p : tasks) {
                if (LoginType.isSpecialType(p.key)) {
                    continue;
                }
                // founded ends true only on a key match, because the inner loop breaks at the
                // first match. Keys are compared with ==.
                boolean founded = false;
                for (LoginSessionState.LoginChannel excludeP : SdkContext.getPolicy().getLoginChannels()) {
                    if (p.key == excludeP.key) {
                        founded = true;
                    } else {
                        founded = false;
                    }
                    if (founded) {
                        break;
                    }
                }
                if (!founded){
                    more_tasks.add(p);
                }
            }
            items.addAll(LoginActivity.buildLoginChannels(activity, SdkContext.getInstance().getGameId(), more_tasks, false,landscape));
        } else {
            items.addAll(LoginActivity.buildLoginChannels(activity, SdkContext.getInstance().getGameId(), tasks, false,landscape));
        }

        // The grid is built only when the view exists and both the platform list and the built
        // items are non-empty. Otherwise the listener receives a CancelEvent for LOGIN_BIND.
        if (lv_more != null && tasks != null && !tasks.isEmpty() && !items.isEmpty()) {
            // Uses 3 columns in landscape and 2 in portrait. The same count goes to the spacing
            // decoration so gaps line up with the columns.
            lv_more.setLayoutManager(new GridLayoutManager(activity, landscape ? 3 : 2));

            int spacing10 = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_10);
            int spacing5 = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_5);

            lv_more.addItemDecoration(new GridSpacingDecoration(landscape ? 3 : 2, spacing10, spacing5));
            lv_more.setAdapter(new ChannelListAdapter(context, R.layout.netease_mpay_oversea__channel_login_item, items, new ChannelListAdapter.OnChannelSelectListener() {
                    @Override
                    public void onChannelSelected(LoginType type) {
                        if (pageData.loginListener != null) {
                            pageData.loginListener.onChannelSelected(type);
                        }
                        AnalyticsTracker.getInstance().logViewClicked(activity, AnalyticsTracker.getScenarioName(type));
                    }
                }
            ));

        } else {
            if (pageData.loginListener != null) {
                pageData.loginListener.onBindResult(new LoginResultHandler.CancelEvent(LoginScene.LOGIN_BIND));
            }
        }

        View backBtn = layout.findViewById(R.id.netease_mpay_oversea__back);
        backBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (SdkContext.getPolicy().isSpecialMode()) {
                    controller.refreshPage();
                } else if (pageData.loginListener != null) {
                    pageData.loginListener.onAutoLoginRequested();
                }
            }
        });

        // The close button is wired only in special mode. It is INVISIBLE when the current login
        // type's channel is allowed, and a tap sends the same LOGIN_BIND cancel as an empty list.
        if (SdkContext.getPolicy().isSpecialMode()) {
            View closeButton = layout.findViewById(R.id.netease_mpay_oversea__close);
            if (closeButton != null) {
                closeButton.setVisibility(SdkContext.getInstance().isChannelAllowed(loginData.getLoginType().getCode()) ? View.INVISIBLE : View.VISIBLE);
                closeButton.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        if (pageData.loginListener != null) {
                            pageData.loginListener.onBindResult(new LoginResultHandler.CancelEvent(LoginScene.LOGIN_BIND));
                        }
                    }
                }.enableCustomClick());
            }
        }
    }

    public boolean isLandscape(Context context) {
        // A square or undefined orientation counts as not landscape.
        int mConfiguration = context.getResources().getConfiguration().orientation;
        return mConfiguration == Configuration.ORIENTATION_LANDSCAPE;
    }
}
