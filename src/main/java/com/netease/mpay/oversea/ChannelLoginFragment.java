/*
 * Builds the channel-selection login page and sends the user's choice back through
 * pageData.loginListener. onCreateView first creates the cancel result, then setupViews fills the
 * layout with three things: a close button, one button per channel that
 * LoginActivity.buildLoginChannels makes from the policy platform list, and one "last login"
 * entry. That entry shows either quick login or the last used channel. Closing the page, pressing
 * back or finding no channels reports the cancel result through onBindResult, while channel and
 * last-login clicks go to onChannelSelected. Each time the page is shown again,
 * onVisibilityChanged refreshes the entry and reports the page.
 */
package com.netease.mpay.oversea;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginActivity;
import com.netease.mpay.oversea.ui.LoginResultHandler.BaseEvent;
import com.netease.mpay.oversea.ui.LoginResultHandler.CancelEvent;

import java.util.ArrayList;

public class ChannelLoginFragment extends BasePage {

    /**
     * Holds the LOGIN_BIND CancelEvent built in onCreateView. It is the result that the close
     * button, onBackPressed and the no-channel case pass to onBindResult.
     */
    private BaseEvent listAdapter;
    /**
     * The login type the last-login entry selects. It is read at click time, so when setupViews
     * switches it to QUICK_LOGIN, the click selects quick login.
     */
    private LoginType lastLoginType;
    /**
     * May be null if the layout lacks this view, which is why every use checks it first.
     */
    private View lastLoginView;

    /**
     * Runs every time the page becomes visible. It names the page on an MpayActivity host and logs
     * the switch only when an activity is attached.
     */
    private void reportPage() {
        if (activity instanceof MpayActivity) {
            ((MpayActivity) activity).setPageName("channel_login");
        }
        if (activity != null) {
            AnalyticsTracker.getInstance().trackPageSwitch(activity, "channel_login");
        }
    }

    /**
     * Maps the configured mode to a 3x3 grid read row by row, so 1 is top-start, 5 is center and 9
     * is bottom-end. Mode 8 has no case, so it falls to the default like any unlisted value: 8 or
     * 0 both give CENTER_HORIZONTAL | BOTTOM.
     */
    public int getAnchorGravity() {
        //通过渠道配置设置渠道登录样式
        int anchorMode = activity.getResources().getInteger(R.integer.netease_mpay_oversea__channel_login_anchor_mode);
        switch (anchorMode) {
            case 1:
                return Gravity.START | Gravity.TOP;
            case 2:
                return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            case 3:
                return Gravity.END | Gravity.TOP;
            case 4:
                return Gravity.START | Gravity.CENTER_VERTICAL;
            case 5:
                return Gravity.CENTER;
            case 6:
                return Gravity.END | Gravity.CENTER_VERTICAL;
            case 7:
                return Gravity.START | Gravity.BOTTOM;
            case 9:
                return Gravity.END | Gravity.BOTTOM;
            default:
                return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
    }

    public boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.netease_mpay_oversea__channel_login_home, container, false);
        listAdapter = new CancelEvent(LoginScene.LOGIN_BIND);
        setupViews((ViewGroup) content);
        return content;
    }

    public void setupViews(ViewGroup content) {
        View close = content.findViewById(R.id.netease_mpay_oversea__close);
        if (close != null) {
            // The close button is made INVISIBLE, keeping its layout space, when the current login
            // type's channel is allowed, and VISIBLE otherwise. onBackPressed uses the same test.
            int visibility = SdkContext.getInstance().isChannelAllowed(loginData.getLoginType().getCode()) ? View.INVISIBLE : View.VISIBLE;
            close.setVisibility(visibility);
            close.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    if (pageData.loginListener != null) {
                        pageData.loginListener.onBindResult(listAdapter);
                    }
                }
            }.enableCustomClick());
        }

        setupPrivacy(content);
        ArrayList<ChannelItem<ChannelItem.ChannelTip>> channels = new ArrayList<>();

        ArrayList<LoginSessionState.LoginChannel> loginTasks = SdkContext.getPolicy().getPlatformList();
        boolean isLandscape = isLandscape();

        int anchorX = ResourceUtil.getDimensionOffsetByName("netease_mpay_oversea__channel_item_anchor_x");
        int anchorY = ResourceUtil.getDimensionOffsetByName("netease_mpay_oversea__channel_item_anchor_y");
        int linkItemOffset = ResourceUtil.getDimensionOffsetByName("netease_mpay_oversea__spacing_5");
        LinearLayout loginContent = (LinearLayout) content.findViewById(R.id.netease_mpay_oversea__content);
        int anchorGravity = getAnchorGravity();
        channels.addAll(LoginActivity.buildLoginChannels(activity, appKey, loginTasks, true, isLandscape));
        // With no policy platforms, or no buttons built from them, the page reports the cancel
        // result at once instead of showing an empty list.
        if (loginTasks == null || loginTasks.isEmpty() || channels.isEmpty()) {
            if (pageData.loginListener != null) {
                pageData.loginListener.onBindResult(listAdapter);
            }
        } else {
            int itemCount = channels.size();
            // The bound method reference reads pageData.loginListener right here. The listener
            // must therefore be non-null on this path, while the other uses check it for null
            // first.
            ChannelListAdapter channelAdapter = new ChannelListAdapter(activity, R.layout.netease_mpay_oversea__channel_login_item, channels, pageData.loginListener::onChannelSelected);
            for (int i = 0; i < itemCount; i++) {
                channelAdapter.buildView(i, loginContent, linkItemOffset, itemCount);
            }
        }

        lastLoginView = content.findViewById(R.id.netease_mpay_oversea__channel_login_last);

        //显示上次登录
        lastLoginType = new ServiceFactory(activity, this.appKey).getLoginService().getLoginType();

        // When the auto-login flag is set, the stored last channel is never shown. The entry shows
        // quick login if an auto-login account exists and is hidden otherwise.
        if (SdkContext.getPolicy().getLoginFlags().autoLogin) {
            QuickLoginAccountStore accountStore = new ServiceFactory(activity, appKey).getQuickLoginService();
            // The entry stays hidden unless noAutoLoginAccount is false and hasAutoLoginAccount is
            // true.
            if (accountStore.noAutoLoginAccount() || !accountStore.hasAutoLoginAccount()) {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.GONE);
                }
            } else {
                LoginType quickLoginType = LoginType.QUICK_LOGIN;
                ChannelItem.ChannelDisplay quickLoginInfo = ChannelItem.createButtonInfo(activity, quickLoginType, true);

                TextView quickLoginText = (TextView) content.findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
                ImageView quickLoginIcon = (ImageView) content.findViewById(R.id.netease_mpay_oversea__channel_login_last_icon);

                if (quickLoginText != null) {
                    quickLoginText.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__quick_login));
                }

                if (quickLoginIcon != null) {
                    quickLoginIcon.setImageDrawable(quickLoginInfo.getIcon());
                }

                //设置快速登录为last login
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                    lastLoginType = quickLoginType;
                }

            }
        } else if (lastLoginType != null && LoginType.UNKNOWN != lastLoginType && SdkContext.getInstance().isChannelAllowed(lastLoginType.getCode()) && SdkContext.getPolicy().hasPlatform(lastLoginType)) {

            if (lastLoginView != null) {
                lastLoginView.setVisibility(View.VISIBLE);
            }
            ChannelItem.ChannelDisplay lastLoginIcon = ChannelItem.createButtonInfo(activity, lastLoginType, true);

            TextView lastLoginHint = (TextView) content.findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
            ImageView lastLoginArrow = (ImageView) content.findViewById(R.id.netease_mpay_oversea__channel_login_last_icon);
            if (lastLoginHint != null) {
                lastLoginHint.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_channel_last_login));
            }

            if (lastLoginArrow != null) {
                lastLoginArrow.setImageDrawable(lastLoginIcon.getIcon());
            }

            if (lastLoginView != null) {
                lastLoginView.setVisibility(View.VISIBLE);
            }
        } else {
            if (lastLoginView != null) {
                lastLoginView.setVisibility(View.GONE);
            }
        }

        if (lastLoginView != null) {
            // The listener is attached even when the entry is GONE. It logs the quick-login tag
            // for QUICK_LOGIN and "last_login" for any other type.
            lastLoginView.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    if (pageData.loginListener != null) {
                        pageData.loginListener.onChannelSelected(lastLoginType);
                    }
                    AnalyticsTracker.getInstance().logViewClicked(activity, lastLoginType == LoginType.QUICK_LOGIN ?
                            AnalyticsTracker.TrackerTags.QUICK_LOGIN_TAG : "last_login");
                }
            }.enableCustomClick());
        }
    }

    @Override
    public boolean onBackPressed() {

        if (SdkContext.getInstance().isChannelAllowed(loginData.getLoginType().getCode())) {
            return true;
        }
        if (pageData.loginListener != null) {
            pageData.loginListener.onBindResult(listAdapter);
        }
        return true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {

            if (SdkContext.getPolicy().getLoginFlags().autoLogin) {
                QuickLoginAccountStore accountStore = new ServiceFactory(activity, appKey).getQuickLoginService();
                if (accountStore.noAutoLoginAccount()) {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.GONE);
                    }
                } else {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.VISIBLE);
                    }
                }
            }
            reportPage();
        }
    }

    @Override
    public String getTitle() {
        return "channel_login";
    }
}
