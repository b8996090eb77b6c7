/*
 * Builds the channel-selection login screen. onCreateView inflates the layout, creates the cancel
 * event used by the back actions, and calls bindViews. bindViews wires the back button, the
 * restore-account icon, the privacy area, a grid of login channels and a "last login" shortcut
 * row. Every user choice goes to pageData.loginListener: onChannelSelected with a LoginType,
 * onBindResult with the cancel event, or onRestoreAccount. The shortcut's click reads
 * lastLoginChannel when it fires, so it sends whatever bindLastLoginView settled on. When the page
 * becomes hidden, onVisibilityChanged refreshes the shortcut under auto-login and reports a page
 * view.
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
import java.util.List;

public class ChannelLoginPage extends BasePage {
    /**
     * Shortcut row for the last-used channel. It is null when the layout has no such view, and
     * every visibility change on it is guarded for that case.
     */
    private View lastLoginView;
    /**
     * Channel that the shortcut sends when clicked. It starts as the stored login type and is
     * replaced with QUICK_LOGIN only when an auto-login account is found and the row is shown.
     */
    private LoginType lastLoginChannel;
    /**
     * Cancel event for the LOGIN_BIND scene, assigned in onCreateView and sent by both the back
     * button and onBackPressed.
     */
    private LoginResultHandler.BaseEvent channelHome;

    /**
     * With the autoLogin flag on, the row offers quick login only when an auto-login account
     * exists. With the flag off, the row shows the stored channel only if that channel passes
     * every check at the else branch. In any other case the row is hidden, yet its click listener
     * is still attached.
     */
    private void bindLastLoginView(ViewGroup vg) {
        lastLoginView = vg.findViewById(R.id.netease_mpay_oversea__channel_login_last);
        if (lastLoginView == null) {
            return;
        }
        // Read before the branch, so under auto-login without an account lastLoginChannel keeps
        // the stored type while the row stays hidden.
        lastLoginChannel = new ServiceFactory(activity, appKey).getLoginService().getLoginType();
        if (SdkContext.getPolicy().getLoginFlags().autoLogin) {
            QuickLoginAccountStore quickLoginService = new ServiceFactory(activity, appKey).getQuickLoginService();
            // Both checks must agree: noAutoLoginAccount false and hasAutoLoginAccount true. If
            // either fails, the row is hidden.
            if (!quickLoginService.noAutoLoginAccount() && quickLoginService.hasAutoLoginAccount()) {
                LoginType channel = LoginType.QUICK_LOGIN;
                ChannelItem.ChannelDisplay display = ChannelItem.createIconInfo(activity, channel, true);
                TextView textView = vg.findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
                ImageView imageView = vg.findViewById(R.id.netease_mpay_oversea__channel_login_last_icon);
                if (textView != null) {
                    textView.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login));
                }
                if (imageView != null) {
                    imageView.setImageDrawable(display.getIcon());
                }
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                    // Overriding the channel makes the click send QUICK_LOGIN and log the
                    // quick-login tag instead of "last_login".
                    lastLoginChannel = channel;
                }
            } else {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.GONE);
                }
            }
        } else {
            // The checks run left to right, so a null or UNKNOWN type is rejected before getCode
            // is called on it. A type that is known but either disallowed by SdkContext or missing
            // from the policy's platforms is also hidden.
            if (lastLoginChannel == null
                    || LoginType.UNKNOWN == lastLoginChannel
                    || !SdkContext.getInstance().isChannelAllowed(lastLoginChannel.getCode())
                    || !SdkContext.getPolicy().hasPlatform(lastLoginChannel)) {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.GONE);
                }
            } else {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                }
                ChannelItem.ChannelDisplay display = ChannelItem.createIconInfo(activity, lastLoginChannel, true);
                TextView textView = vg.findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
                ImageView imageView = vg.findViewById(R.id.netease_mpay_oversea__channel_login_last_icon);
                if (textView != null) {
                    textView.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_channel_last_login));
                }
                if (imageView != null) {
                    imageView.setImageDrawable(display.getIcon());
                }
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (lastLoginView != null) {
            lastLoginView.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View view) {
                    if (pageData.loginListener != null) {
                        pageData.loginListener.onChannelSelected(lastLoginChannel);
                    }
                    // The analytics tag is chosen from lastLoginChannel at click time, matching
                    // the channel just sent to the listener.
                    AnalyticsTracker.getInstance().logViewClicked(activity, lastLoginChannel == LoginType.QUICK_LOGIN
                            ? AnalyticsTracker.TrackerTags.QUICK_LOGIN_TAG
                            : "last_login");
                }
            }.enableCustomClick());
        }
    }

    /**
     * Sets the page name on a hosting MpayActivity and sends a page-switch event. Each step is
     * guarded separately, so a non-MpayActivity host still gets the event.
     */
    private void reportPageView() {
        if (activity instanceof MpayActivity) {
            ((MpayActivity) activity).setPageName("channel_login");
        }
        if (activity != null) {
            AnalyticsTracker.getInstance().trackPageSwitch(activity, "channel_login");
        }
    }

    @Override
    public String getTitle() {
        return "channel_login";
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.netease_mpay_oversea__channel_login_all_home, vg, false);
        // The listeners read channelHome only when they fire, so creating it here covers both the
        // back button and onBackPressed.
        channelHome = new LoginResultHandler.CancelEvent(LoginScene.LOGIN_BIND);
        bindViews((ViewGroup) view);
        return view;
    }

    /**
     * Stops early if the inflated view has no context. The channel grid is bound before the
     * shortcut row.
     */
    public void bindViews(ViewGroup view) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }

        View backButton = view.findViewById(R.id.netease_mpay_oversea__back);
        if (backButton != null) {
            // Hidden when the current login type is allowed. INVISIBLE keeps the button's space in
            // the layout. This matches onBackPressed, which does nothing for an allowed type.
            backButton.setVisibility(SdkContext.getInstance().isChannelAllowed(loginData.loginType.getCode()) ? View.INVISIBLE : View.VISIBLE);
            backButton.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View clicked) {
                    if (pageData.loginListener != null) {
                        pageData.loginListener.onBindResult(channelHome);
                    }
                }
            }.enableCustomClick());
        }

        setupPrivacy(view);
        TextView chooseTextView = view.findViewById(R.id.netease_mpay_oversea__channel_login_choose_text);
        if (chooseTextView != null) {
            chooseTextView.setText(ResourceUtil.getString(context, R.string.netease_mpay_oversea__login_channel_choose_type));
        }

        ImageView restoreAccount = view.findViewById(R.id.netease_mpay_oversea__title_bar_restore_account);
        if (restoreAccount != null) {
            restoreAccount.setVisibility(SdkContext.getPolicy().hasPlatform(loginData.loginType)
                    && SdkContext.getInstance().isChannelAllowed(loginData.loginType.getCode())
                    ? View.INVISIBLE : View.VISIBLE);
        }

        // Without fast login the restore icon is removed with GONE, overriding the visibility
        // chosen above.
        if (SdkContext.getPolicy().isFastLogin()) {
            restoreAccount.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View clicked) {
                    if (pageData.loginListener != null) {
                        pageData.loginListener.onRestoreAccount();
                    }
                }
            }.enableCustomClick());
        } else {
            restoreAccount.setVisibility(View.GONE);
        }

        // An empty channel list sends a cancel event to the listener, but binding still continues
        // with the shortcut row.
        bindChannelList(view, context);
        bindLastLoginView(view);
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed by returning true. For an allowed login type nothing else
        // happens; otherwise the cancel event is forwarded, like the back button.
        if (SdkContext.getInstance().isChannelAllowed(loginData.loginType.getCode())) {
            return true;
        }
        if (pageData.loginListener != null) {
            pageData.loginListener.onBindResult(channelHome);
        }
        return true;
    }

    public boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Builds the grid from the policy's platform list through LoginActivity.buildLoginChannels,
     * laid out for the current orientation. If there is no RecyclerView, the platform list is null
     * or empty, or no items are built, the page cannot offer channels, so a fresh LOGIN_BIND
     * cancel event goes to the listener instead.
     */
    private void bindChannelList(ViewGroup view, Context context) {
        RecyclerView recyclerView = view.findViewById(R.id.netease_mpay_oversea__channel_login_items);
        List<ChannelItem<ChannelItem.ChannelTip>> allItems = new ArrayList<>();
        List<LoginSessionState.LoginChannel> tasks = SdkContext.getPolicy().getPlatformList();
        boolean isLandscape = isLandscape();
        List<ChannelItem<ChannelItem.ChannelTip>> channelList = LoginActivity.buildLoginChannels(activity, SdkContext.getInstance().getGameId(), tasks, false, isLandscape);
        allItems.addAll(channelList);
        if (recyclerView == null || tasks == null || tasks.isEmpty() || allItems.isEmpty()) {
            if (pageData.loginListener != null) {
                pageData.loginListener.onBindResult(new LoginResultHandler.CancelEvent(LoginScene.LOGIN_BIND));
            }
        } else {
            // The column count never exceeds the item count. For example, landscape with 5
            // channels gives min(5, 3) = 3 columns, and portrait with 1 channel gives min(1, 2) =
            // 1 column.
            int maxColumns = isLandscape ? 3 : 2;
            int spanCount = Math.min(allItems.size(), maxColumns);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
            int horizontalSpacing = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_10);
            int verticalSpacing = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_5);
            // The decoration takes the same span count as the layout manager, so the spacing
            // matches the real column count.
            recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, horizontalSpacing, verticalSpacing));
            recyclerView.setAdapter(new ChannelListAdapter(context, R.layout.netease_mpay_oversea__channel_login_item,
                    new ArrayList<>(allItems), new ChannelListAdapter.OnChannelSelectListener() {
                @Override
                public void onChannelSelected(LoginType channel) {
                    if (pageData.loginListener != null) {
                        pageData.loginListener.onChannelSelected(channel);
                    }

                    // Logs the click under the scenario name for the selected channel, after the
                    // listener has been notified.
                    AnalyticsTracker.getInstance().logViewClicked(activity, AnalyticsTracker.getScenarioName(channel));
                }
            }));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Work happens only when the page is hidden. Under auto-login the row's visibility follows
        // noAutoLoginAccount alone, and lastLoginChannel is not changed here.
        if (!visible) {
            if (SdkContext.getPolicy().getLoginFlags().autoLogin) {
                QuickLoginAccountStore quickLoginService = new ServiceFactory(activity, appKey).getQuickLoginService();
                if (quickLoginService.noAutoLoginAccount()) {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.GONE);
                    }
                } else {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.VISIBLE);
                    }
                }
            }
            reportPageView();
        }
    }
}
