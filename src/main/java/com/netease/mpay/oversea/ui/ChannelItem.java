/*
 * Turns a login channel into what the UI shows for it: a title, a drawable and, for buttons, a
 * text color. ChannelItem pairs a LoginType with any payload, and its static factories build a
 * ChannelDisplay in fixed steps. Each factory maps UNKNOWN to GUEST and asks the SdkContext policy
 * for an override drawable. It then picks a ChannelResources entry from one of two tables: the
 * login table when isLoginType is true, the switch table otherwise. Skinned resources supply
 * fallback drawables, and the unskinned resources supply labels and colors. ChannelOption and
 * ChannelTip wrap a ChannelDisplay with extra list-row or tip fields.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.UiUtils;

/**
 * Holds one channel entry for a list: the LoginType it stands for plus a caller-chosen payload of
 * type Data.
 */
public class ChannelItem<Data> {

    /**
     * Payload for this entry; it is not final, so callers may replace it after construction.
     */
    public Data data;
    /**
     * The login channel this entry stands for; fixed for the entry's lifetime.
     */
    public final LoginType channel;

    public ChannelItem(LoginType channel, Data data) {
        this.data = data;
        this.channel = channel;
    }

    /**
     * Shorthand for the four-argument createButtonInfo with smallIcon false, so the larger pair of
     * button dimensions is used.
     */
    public static ChannelDisplay createButtonInfo(Context context, LoginType channel, boolean isLoginType) {
        return createButtonInfo(context, channel, isLoginType, false);
    }

    /**
     * Shorthand for the four-argument createIconInfo with smallIcon false, so the icon comes from
     * smallIconId rather than switchIconId.
     */
    public static ChannelDisplay createIconInfo(Context context, LoginType channel, boolean isLoginType) {
        return createIconInfo(context, channel, isLoginType, false);
    }

    /**
     * Builds a button display whose drawable, title and text color each come from a policy
     * override when one exists, and from the selected ChannelResources entry otherwise.
     * isLoginType selects the login table or the switch table, and smallIcon selects which pair of
     * size dimensions the policy drawable is requested at.
     */
    public static ChannelDisplay createButtonInfo(Context context, LoginType type, boolean isLoginType, boolean smallIcon) {
        // UNKNOWN is treated as GUEST everywhere below, so both the policy lookups and the
        // resource table see GUEST and an unknown channel renders as a guest button.
        if (LoginType.UNKNOWN == type) {
            type = LoginType.GUEST;
        }

        // smallIcon true picks the dimens named _112_5 and _35, and false picks _135 and _42. The
        // two values are only passed to the policy; they do not resize the fallback drawable taken
        // from resources.
        int width = smallIcon ? ResourceUtil.getDimensionOffsetById(R.dimen.netease_mpay_oversea__channel_btn_size_112_5) : ResourceUtil.getDimensionOffsetById(R.dimen.netease_mpay_oversea__channel_btn_size_135);
        int height = smallIcon ? ResourceUtil.getDimensionOffsetById(R.dimen.netease_mpay_oversea__channel_btn_size_35) : ResourceUtil.getDimensionOffsetById(R.dimen.netease_mpay_oversea__channel_btn_size_42);

        // Policy override for the button drawable, requested for this game id, table and channel
        // at the size chosen above. A null result means no override, and the resource icon is used
        // at the next steps.
        Drawable bg = SdkContext.getPolicy().getPlatformIcon(context, SdkContext.getInstance().getGameId(), isLoginType, type, width, height);

        int iconId;
        int textColorId;

        // Only iconId and colorId are read from this entry, plus labelId further down. smallIconId
        // and switchIconId matter only to createIconInfo.
        ChannelResources resources = ChannelResources.selectLayout(type, isLoginType);
        iconId = resources.iconId;
        textColorId = resources.colorId;

        // Skin resources are used when a skin is applied, otherwise the context's own resources
        Resources resourcesSkinned;
        Resources resourcesOrigin;
        if (ResourceUtil.isSkinApplied()) {
            resourcesSkinned = ResourceUtil.getResources2();
            resourcesOrigin = ResourceUtil.getOriginResources();
        } else {
            resourcesSkinned = context.getResources();
            resourcesOrigin = resourcesSkinned;
        }
        // Covers a skin that is applied but yields no skinned Resources. Both references then fall
        // back to the context's resources, so resourcesOrigin is replaced too, even if
        // getOriginResources returned a value.
        if (resourcesSkinned == null) {
            resourcesSkinned = context.getResources();
            resourcesOrigin = resourcesSkinned;
        }

        // The policy drawable wins whenever it is non-null. Otherwise the table's iconId is loaded
        // from the skinned resources, so a skin can restyle fallback icons.
        Drawable icon = bg == null ?  resourcesSkinned.getDrawable(iconId) : bg;

        // A custom label from the policy takes precedence. TextUtils.isEmpty is true for both null
        // and "", so either falls back to the table's string resource.
        String customTitle = SdkContext.getPolicy().getPlatformLabel(type);
        String title;
        if (!TextUtils.isEmpty(customTitle)) {
            title = customTitle;
        } else {
            // Labels come from the unskinned resources, so a skin changes icons but not text.
            title = resourcesOrigin.getString(resources.labelId);
        }

        // A non-null policy color is used as is. Otherwise colorId is resolved through
        // UiUtils.getColorCompat against the unskinned resources.
        Integer textColor = SdkContext.getPolicy().getPlatformColor(isLoginType, type);
        if (textColor == null) {
            textColor = new Integer(UiUtils.getColorCompat(resourcesOrigin, textColorId));
        }

        // Unboxing here is safe because textColor was replaced above whenever the policy returned
        // null.
        return new ChannelDisplay(title, icon, textColor.intValue());
    }

    /**
     * Builds an icon-only display: a drawable and a title but no meaningful text color. Unlike
     * createButtonInfo, it asks the policy for the dark platform icon, and smallIcon chooses which
     * table drawable is the fallback.
     */
    public static ChannelDisplay createIconInfo(Context context, LoginType type, boolean isLoginType, boolean smallIcon) {
        if (LoginType.UNKNOWN == type) {
            type = LoginType.GUEST;
        }

        // One dimension serves as both width and height, so the dark policy icon is requested as a
        // square.
        int icon = ResourceUtil.getDimensionOffsetById(R.dimen.netease_mpay_oversea__icon_30);
        Drawable bg = SdkContext.getPolicy().getDarkPlatformIcon(context, SdkContext.getInstance().getGameId(), isLoginType, type, icon, icon);

        int iconId;

        ChannelResources resources = ChannelResources.selectLayout(type, isLoginType);
        // smallIcon true takes switchIconId and false takes smallIconId. In the login table the
        // two ids are equal for every channel except MORE. There, true yields the passport-more
        // drawable and false the more_small drawable.
        iconId = smallIcon ? resources.switchIconId : resources.smallIconId;

        Resources resourcesSkinned;
        Resources resourcesOrigin;
        // Resources are resolved exactly as in createButtonInfo: skinned resources for drawables
        // and unskinned resources for labels, with the context's resources as fallback.
        if (ResourceUtil.isSkinApplied()) {
            resourcesSkinned = ResourceUtil.getResources2();
            resourcesOrigin = ResourceUtil.getOriginResources();
        } else {
            resourcesSkinned = context.getResources();
            resourcesOrigin = resourcesSkinned;
        }
        // Applies the same null fallback as in createButtonInfo; both references switch to the
        // context's resources.
        if (resourcesSkinned == null) {
            resourcesSkinned = context.getResources();
            resourcesOrigin = resourcesSkinned;
        }

        // A non-null dark policy icon replaces the table drawable entirely; the resource lookup
        // runs only when the policy returned null.
        Drawable iconDrawable = bg == null ? resourcesSkinned.getDrawable(iconId) : bg;

        // Title resolution matches createButtonInfo: a non-empty policy label first, then the
        // table's labelId from the unskinned resources.
        String customTitle = SdkContext.getPolicy().getPlatformLabel(type);
        String title;
        if (!TextUtils.isEmpty(customTitle)) {
            title = customTitle;
        } else {
            title = resourcesOrigin.getString(resources.labelId);
        }

        // The two-argument ChannelDisplay constructor stores -1 as the text color.
        return new ChannelDisplay(title, iconDrawable);
    }

    /**
     * One row of resource ids for a channel in one of the two tables. A -1 drawable id marks an
     * entry with no drawable of that kind: the QUICK_LOGIN icon and every drawable of the default
     * entry.
     */
    public static class ChannelResources {

        /**
         * Fallback drawable for createIconInfo when smallIcon is false.
         */
        public final int smallIconId;
        /**
         * Fallback drawable for createIconInfo when smallIcon is true. It differs from smallIconId
         * only in the login table's MORE entry.
         */
        public final int switchIconId;
        /**
         * Fallback drawable for createButtonInfo when the policy supplies no platform icon.
         */
        public final int iconId;
        /**
         * String resource for the title; used only when the policy label is null or empty.
         */
        public final int labelId;
        /**
         * Color resource for the button text; read only by createButtonInfo and only when the
         * policy returns no color.
         */
        public final int colorId;

        /**
         * Package-private, so entries are meant to come from the static tables below; each call
         * there builds a new instance.
         */
        ChannelResources(int smallIconId, int switchIconId, int iconId, int labelId, int colorId) {
            this.smallIconId = smallIconId;
            this.switchIconId = switchIconId;
            this.iconId = iconId;
            this.labelId = labelId;
            this.colorId = colorId;
        }

        /**
         * Dispatches on the caller's isLoginType flag. The same LoginType can map to different
         * drawables and colors in the two tables.
         */
        private static ChannelResources selectLayout(LoginType type, boolean isLoginLayout) {
            return isLoginLayout ? loginLayout(type) : switchLayout(type);
        }

        /**
         * Maps each channel to its login-table entry. Every case returns directly, so there is no
         * fall-through between cases, and any type without a case reaches the default entry after
         * the switch. A null type makes the enum switch throw NullPointerException.
         */
        private static ChannelResources loginLayout(LoginType type) {
            switch (type) {
                case FACEBOOK:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_facebook_small, R.drawable.netease_mpay_oversea__channel_login_facebook_small,
                            R.drawable.netease_mpay_oversea__channel_login_facebook, R.string.netease_mpay_oversea__facebook, R.color.netease_mpay_oversea__button_font_03);
                case GAME_CENTER:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_gamecenter_small, R.drawable.netease_mpay_oversea__channel_login_gamecenter_small,
                            R.drawable.netease_mpay_oversea__channel_login_gamecenter, R.string.netease_mpay_oversea__game_center, R.color.netease_mpay_oversea__button_font_01);
                // Two policy flags are checked. If either is on, this channel gets the playgames
                // drawables and label; only when both are off does it get the plain entry.
                case GOOGLE:
                    if (SdkContext.getPolicy().isGoogleGamesEnabled() || SdkContext.getPolicy().isGoogleGamesV2Enabled()) {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_playgames_small, R.drawable.netease_mpay_oversea__channel_login_playgames_small,
                                R.drawable.netease_mpay_oversea__channel_login_playgames, R.string.netease_mpay_oversea__google_play_games, R.color.netease_mpay_oversea__button_font_03);
                    } else {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_google_small, R.drawable.netease_mpay_oversea__channel_login_google_small,
                                R.drawable.netease_mpay_oversea__channel_login_google, R.string.netease_mpay_oversea__google, R.color.netease_mpay_oversea__button_font_01);
                    }
                case TWITTER:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_twitter_small, R.drawable.netease_mpay_oversea__channel_login_twitter_small,
                            R.drawable.netease_mpay_oversea__channel_login_twitter, R.string.netease_mpay_oversea__twitter, R.color.netease_mpay_oversea__button_font_01);
                case NINTENDO:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_nintendo_small, R.drawable.netease_mpay_oversea__channel_login_nintendo_small,
                            R.drawable.netease_mpay_oversea__channel_login_nintendo, R.string.netease_mpay_oversea__nintendo, R.color.netease_mpay_oversea__button_font_03);
                case VK:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_vk_small, R.drawable.netease_mpay_oversea__channel_login_vk_small ,
                            R.drawable.netease_mpay_oversea__channel_login_vk, R.string.netease_mpay_oversea__vk, R.color.netease_mpay_oversea__button_font_03);
                case STEAM:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_steam_small, R.drawable.netease_mpay_oversea__channel_login_steam_small,
                            R.drawable.netease_mpay_oversea__channel_login_steam, R.string.netease_mpay_oversea__steam, R.color.netease_mpay_oversea__button_font_01);
                case PSN:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_psn_small, R.drawable.netease_mpay_oversea__channel_login_psn_small,
                            R.drawable.netease_mpay_oversea__channel_login_psn, R.string.netease_mpay_oversea__psn, R.color.netease_mpay_oversea__button_font_03);
                // Branch order sets priority. An NT_PASSPORT reporting isEnyiPassport gets the
                // same entry as the ENYI_PASSPORT case. Failing that, isLongyiPassport gives the
                // LONGYI_PASSPORT entry, then the stellar theme setting gives its own entry, and
                // only then the default passport entry.
                case NT_PASSPORT:
                    if (LoginType.NT_PASSPORT.isEnyiPassport()) {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_envoy_small, R.drawable.netease_mpay_oversea__channel_login_envoy_small,
                                R.drawable.netease_mpay_oversea__channel_login_envoy, R.string.netease_mpay_oversea__envoy_passport, R.color.netease_mpay_oversea__button_font_01);
                    } else if (LoginType.NT_PASSPORT.isLongyiPassport()) {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_longe_small, R.drawable.netease_mpay_oversea__channel_login_longe_small,
                                R.drawable.netease_mpay_oversea__channel_login_longe, R.string.netease_mpay_oversea__longe_passport, R.color.netease_mpay_oversea__button_font_01);
                    } else if (SdkContext.getSettings().isStellarTheme()) {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_stellar_small, R.drawable.netease_mpay_oversea__channel_login_stellar_small,
                                R.drawable.netease_mpay_oversea__channel_login_stellar, R.string.netease_mpay_oversea__stellar, R.color.netease_mpay_oversea__button_font_01);
                    }else {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_passport_small, R.drawable.netease_mpay_oversea__channel_login_passport_small,
                                R.drawable.netease_mpay_oversea__channel_login_passport, R.string.netease_mpay_oversea__ntpassport, R.color.netease_mpay_oversea__button_font_03);
                    }
                case GUEST:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_guest_small, R.drawable.netease_mpay_oversea__channel_login_guest_small,
                            R.drawable.netease_mpay_oversea__channel_login_guest, R.string.netease_mpay_oversea__guest, R.color.netease_mpay_oversea__button_font_03);
                case PN:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_pn_small, R.drawable.netease_mpay_oversea__channel_login_pn_small,
                            R.drawable.netease_mpay_oversea__channel_login_pn, R.string.netease_mpay_oversea__pn, R.color.netease_mpay_oversea__button_font_03);
                // Two constants share one entry, so both render identically in this table.
                case LINE:
                case LINE_GAME:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_line_small, R.drawable.netease_mpay_oversea__channel_login_line_small,
                            R.drawable.netease_mpay_oversea__channel_login_line, R.string.netease_mpay_oversea__line, R.color.netease_mpay_oversea__button_font_03);
                case LONGYI_PASSPORT:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_longe_small, R.drawable.netease_mpay_oversea__channel_login_longe_small,
                            R.drawable.netease_mpay_oversea__channel_login_longe, R.string.netease_mpay_oversea__longe_passport, R.color.netease_mpay_oversea__button_font_01);
                case ENYI_PASSPORT:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_envoy_small, R.drawable.netease_mpay_oversea__channel_login_envoy_small,
                            R.drawable.netease_mpay_oversea__channel_login_envoy, R.string.netease_mpay_oversea__envoy_passport, R.color.netease_mpay_oversea__button_font_01);
                case EPIC:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_epic_small, R.drawable.netease_mpay_oversea__channel_login_epic_small,
                            R.drawable.netease_mpay_oversea__channel_login_epic, R.string.netease_mpay_oversea__epic, R.color.netease_mpay_oversea__button_font_01);
                case DMM:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_dmm_small, R.drawable.netease_mpay_oversea__channel_login_dmm_small,
                            R.drawable.netease_mpay_oversea__channel_login_dmm, R.string.netease_mpay_oversea__dmm, R.color.netease_mpay_oversea__button_font_01);
                case WECHAT:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_wechat_small, R.drawable.netease_mpay_oversea__channel_login_wechat_small,
                            R.drawable.netease_mpay_oversea__channel_login_wechat, R.string.netease_mpay_oversea__wechat, R.color.netease_mpay_oversea__button_font_03);
                case AMAZON:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_amazon_small, R.drawable.netease_mpay_oversea__channel_login_amazon_small,
                            R.drawable.netease_mpay_oversea__channel_login_amazon, R.string.netease_mpay_oversea__amazon, R.color.netease_mpay_oversea__button_font_01);
                case HUAWEI:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_huawei_small, R.drawable.netease_mpay_oversea__channel_login_huawei_small,
                            R.drawable.netease_mpay_oversea__channel_login_huawei, R.string.netease_mpay_oversea__huawei, R.color.netease_mpay_oversea__button_font_03);
                case KAKAO:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_kakao_small, R.drawable.netease_mpay_oversea__channel_login_kakao_small,
                            R.drawable.netease_mpay_oversea__channel_login_kakao, R.string.netease_mpay_oversea__kakao, R.color.netease_mpay_oversea__button_font_01);
                case NAVER:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_naver_small, R.drawable.netease_mpay_oversea__channel_login_naver_small,
                            R.drawable.netease_mpay_oversea__channel_login_naver, R.string.netease_mpay_oversea__naver, R.color.netease_mpay_oversea__button_font_03);
                case INHERIT:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_transfer_small, R.drawable.netease_mpay_oversea__channel_login_transfer_small,
                            R.drawable.netease_mpay_oversea__channel_login_transfer, R.string.netease_mpay_oversea__inherit, R.color.netease_mpay_oversea__button_font_03);
                case NT_EMAIL:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_email_small, R.drawable.netease_mpay_oversea__channel_login_email_small,
                            R.drawable.netease_mpay_oversea__channel_login_email, R.string.netease_mpay_oversea__hydra_email, R.color.netease_mpay_oversea__button_font_03);
                case TIKTOK:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_tiktok_small, R.drawable.netease_mpay_oversea__channel_login_tiktok_small,
                            R.drawable.netease_mpay_oversea__channel_login_tiktok, R.string.netease_mpay_oversea__tiktok, R.color.netease_mpay_oversea__button_font_01);
                case SIGN_IN_WITH_APPLE:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_apple_small, R.drawable.netease_mpay_oversea__channel_login_apple_small,
                            R.drawable.netease_mpay_oversea__channel_login_apple, R.string.netease_mpay_oversea__apple, R.color.netease_mpay_oversea__button_font_01);
                case DISCORD:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_discord_small, R.drawable.netease_mpay_oversea__channel_login_discord_small,
                            R.drawable.netease_mpay_oversea__channel_login_discord, R.string.netease_mpay_oversea__discord, R.color.netease_mpay_oversea__button_font_03);
                // The only row whose switchIconId differs from smallIconId, so createIconInfo
                // draws a different icon for MORE depending on smallIcon.
                case MORE:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_more_small, R.drawable.netease_mpay_oversea__login_passport_more,
                            R.drawable.netease_mpay_oversea__channel_login_more, R.string.netease_mpay_oversea__login_channel_more, R.color.netease_mpay_oversea__button_font_03);
                // No large drawable here (iconId -1), so createButtonInfo can show this channel
                // only if the policy supplies a platform icon.
                case QUICK_LOGIN:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__channel_login_quicklogin_small, R.drawable.netease_mpay_oversea__channel_login_quicklogin_small, -1,
                            R.string.netease_mpay_oversea__quick_login, R.color.netease_mpay_oversea__button_font_03);
            }
            // Reached by any type without a case above. It has the unknown label and -1 for all
            // three drawable ids, so no fallback drawable exists. UNKNOWN itself never gets here
            // through the factories, because they map it to GUEST first.
            return new ChannelResources(-1, -1, -1, R.string.netease_mpay_oversea__unknown, R.color.netease_mpay_oversea__button_font_01);
        }

        /**
         * Maps each channel to its switch-table entry, with the same per-case returns, null
         * behaviour and branch logic as loginLayout. Colors differ in places, for example the
         * envoy and longe rows use font_03 here but font_01 in the login table. MORE and
         * QUICK_LOGIN have no case in this table and reach the default entry.
         */
        private static ChannelResources switchLayout(LoginType type) {
            switch (type) {
                case FACEBOOK:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_facebook_small, R.drawable.netease_mpay_oversea__switch_login_facebook_small,
                            R.drawable.netease_mpay_oversea__switch_login_facebook, R.string.netease_mpay_oversea__facebook, R.color.netease_mpay_oversea__button_font_03);
                case GAME_CENTER:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_gamecenter_small, R.drawable.netease_mpay_oversea__switch_login_gamecenter_small,
                            R.drawable.netease_mpay_oversea__switch_login_gamecenter, R.string.netease_mpay_oversea__game_center, R.color.netease_mpay_oversea__button_font_01);
                case GOOGLE:
                    if (SdkContext.getPolicy().isGoogleGamesEnabled() || SdkContext.getPolicy().isGoogleGamesV2Enabled()) {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_playgames_small, R.drawable.netease_mpay_oversea__switch_login_playgames_small,
                                R.drawable.netease_mpay_oversea__switch_login_playgames, R.string.netease_mpay_oversea__google_play_games, R.color.netease_mpay_oversea__button_font_03);
                    } else {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_google_small, R.drawable.netease_mpay_oversea__switch_login_google_small,
                                R.drawable.netease_mpay_oversea__switch_login_google, R.string.netease_mpay_oversea__google, R.color.netease_mpay_oversea__button_font_01);
                    }
                case TWITTER:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_twitter_small, R.drawable.netease_mpay_oversea__switch_login_twitter_small,
                            R.drawable.netease_mpay_oversea__switch_login_twitter, R.string.netease_mpay_oversea__twitter, R.color.netease_mpay_oversea__button_font_03);
                case NINTENDO:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_nintendo_small, R.drawable.netease_mpay_oversea__switch_login_nintendo_small,
                            R.drawable.netease_mpay_oversea__switch_login_nintendo, R.string.netease_mpay_oversea__nintendo, R.color.netease_mpay_oversea__button_font_03);
                case VK:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_vk_small, R.drawable.netease_mpay_oversea__switch_login_vk_small,
                            R.drawable.netease_mpay_oversea__switch_login_vk, R.string.netease_mpay_oversea__vk, R.color.netease_mpay_oversea__button_font_03);
                case STEAM:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_steam_small, R.drawable.netease_mpay_oversea__switch_login_steam_small,
                            R.drawable.netease_mpay_oversea__switch_login_steam, R.string.netease_mpay_oversea__steam, R.color.netease_mpay_oversea__button_font_03);
                case PSN:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_psn_small, R.drawable.netease_mpay_oversea__switch_login_psn_small,
                            R.drawable.netease_mpay_oversea__switch_login_psn, R.string.netease_mpay_oversea__psn, R.color.netease_mpay_oversea__button_font_03);
                // The same priority as in loginLayout: enyi check, then longyi check, then the
                // stellar theme setting, then the plain passport entry. The enyi and longyi rows
                // here match the ENYI_PASSPORT and LONGYI_PASSPORT cases below.
                case NT_PASSPORT:
                    if (LoginType.NT_PASSPORT.isEnyiPassport()) {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_envoy_small, R.drawable.netease_mpay_oversea__switch_login_envoy_small,
                                R.drawable.netease_mpay_oversea__switch_login_envoy, R.string.netease_mpay_oversea__envoy_passport, R.color.netease_mpay_oversea__button_font_03);
                    } else if (LoginType.NT_PASSPORT.isLongyiPassport()) {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_longe_small, R.drawable.netease_mpay_oversea__switch_login_longe_small,
                                R.drawable.netease_mpay_oversea__switch_login_longe, R.string.netease_mpay_oversea__longe_passport, R.color.netease_mpay_oversea__button_font_03);
                    } else if (SdkContext.getSettings().isStellarTheme()) {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_stellar_small, R.drawable.netease_mpay_oversea__switch_login_stellar_small,
                                R.drawable.netease_mpay_oversea__switch_login_stellar, R.string.netease_mpay_oversea__stellar, R.color.netease_mpay_oversea__button_font_03);
                    }else {
                        return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_passport_small, R.drawable.netease_mpay_oversea__switch_login_passport_small,
                                R.drawable.netease_mpay_oversea__switch_login_passport, R.string.netease_mpay_oversea__ntpassport, R.color.netease_mpay_oversea__button_font_03);
                    }
                case GUEST:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_guest_small, R.drawable.netease_mpay_oversea__switch_login_guest_small,
                            R.drawable.netease_mpay_oversea__switch_login_guest, R.string.netease_mpay_oversea__guest, R.color.netease_mpay_oversea__button_font_03);
                case PN:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_pn_small, R.drawable.netease_mpay_oversea__switch_login_pn_small,
                            R.drawable.netease_mpay_oversea__switch_login_pn, R.string.netease_mpay_oversea__pn, R.color.netease_mpay_oversea__button_font_03);
                case LINE:
                case LINE_GAME:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_line_small, R.drawable.netease_mpay_oversea__switch_login_line_small,
                            R.drawable.netease_mpay_oversea__switch_login_line, R.string.netease_mpay_oversea__line, R.color.netease_mpay_oversea__button_font_03);
                case LONGYI_PASSPORT:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_longe_small, R.drawable.netease_mpay_oversea__switch_login_longe_small,
                            R.drawable.netease_mpay_oversea__switch_login_longe, R.string.netease_mpay_oversea__longe_passport, R.color.netease_mpay_oversea__button_font_03);
                case ENYI_PASSPORT:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_envoy_small, R.drawable.netease_mpay_oversea__switch_login_envoy_small,
                            R.drawable.netease_mpay_oversea__switch_login_envoy, R.string.netease_mpay_oversea__envoy_passport, R.color.netease_mpay_oversea__button_font_03);
                case EPIC:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_epic_small, R.drawable.netease_mpay_oversea__switch_login_epic_small,
                            R.drawable.netease_mpay_oversea__switch_login_epic, R.string.netease_mpay_oversea__epic, R.color.netease_mpay_oversea__button_font_03);
                case DMM:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_dmm_small, R.drawable.netease_mpay_oversea__switch_login_dmm_small,
                            R.drawable.netease_mpay_oversea__switch_login_dmm, R.string.netease_mpay_oversea__dmm, R.color.netease_mpay_oversea__button_font_03);
                case WECHAT:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_wechat_small, R.drawable.netease_mpay_oversea__switch_login_wechat_small,
                            R.drawable.netease_mpay_oversea__switch_login_wechat, R.string.netease_mpay_oversea__wechat, R.color.netease_mpay_oversea__button_font_03);
                case AMAZON:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_amazon_small, R.drawable.netease_mpay_oversea__switch_login_amazon_small,
                            R.drawable.netease_mpay_oversea__switch_login_amazon, R.string.netease_mpay_oversea__amazon, R.color.netease_mpay_oversea__button_font_01);
                case HUAWEI:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_huawei_small, R.drawable.netease_mpay_oversea__switch_login_huawei_small,
                            R.drawable.netease_mpay_oversea__switch_login_huawei, R.string.netease_mpay_oversea__huawei, R.color.netease_mpay_oversea__button_font_03);
                case KAKAO:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_kakao_small, R.drawable.netease_mpay_oversea__switch_login_kakao_small,
                            R.drawable.netease_mpay_oversea__switch_login_kakao, R.string.netease_mpay_oversea__kakao, R.color.netease_mpay_oversea__button_font_01);
                case NAVER:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_naver_small, R.drawable.netease_mpay_oversea__switch_login_naver_small,
                            R.drawable.netease_mpay_oversea__switch_login_naver, R.string.netease_mpay_oversea__naver, R.color.netease_mpay_oversea__button_font_03);
                case INHERIT:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_transfer_small, R.drawable.netease_mpay_oversea__switch_login_transfer_small,
                            R.drawable.netease_mpay_oversea__switch_login_transfer, R.string.netease_mpay_oversea__inherit, R.color.netease_mpay_oversea__button_font_03);
                case NT_EMAIL:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_email_small, R.drawable.netease_mpay_oversea__switch_login_email_small,
                            R.drawable.netease_mpay_oversea__switch_login_email, R.string.netease_mpay_oversea__hydra_email, R.color.netease_mpay_oversea__button_font_03);
                case TIKTOK:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_tiktok_small, R.drawable.netease_mpay_oversea__switch_login_tiktok_small,
                            R.drawable.netease_mpay_oversea__switch_login_tiktok, R.string.netease_mpay_oversea__tiktok, R.color.netease_mpay_oversea__button_font_03);
                case SIGN_IN_WITH_APPLE:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_apple_small, R.drawable.netease_mpay_oversea__switch_login_apple_small,
                            R.drawable.netease_mpay_oversea__switch_login_apple, R.string.netease_mpay_oversea__apple, R.color.netease_mpay_oversea__button_font_03);
                case DISCORD:
                    return new ChannelResources(R.drawable.netease_mpay_oversea__switch_login_discord_small, R.drawable.netease_mpay_oversea__switch_login_discord_small,
                            R.drawable.netease_mpay_oversea__switch_login_discord, R.string.netease_mpay_oversea__discord, R.color.netease_mpay_oversea__button_font_03);
            }
            // Default switch-table entry: the unknown label and -1 for every drawable id. Types
            // reaching it include MORE and QUICK_LOGIN, which this table does not list.
            return new ChannelResources(-1, -1, -1, R.string.netease_mpay_oversea__unknown, R.color.netease_mpay_oversea__button_font_01);
        }
    }

    /**
     * Wraps a display with an option label and two UI flags. All fields are final, so a change of
     * state needs a new instance.
     */
    public static class ChannelOption {

        public final ChannelDisplay display;
        public final String label;
        public final boolean clickable;
        public final boolean selected;

        public ChannelOption(ChannelDisplay display, String label, boolean clickable, boolean selected) {
            this.display = display;
            this.label = label;
            this.clickable = clickable;
            this.selected = selected;
        }
    }

    /**
     * Wraps a display with an optional subtitle line for tips.
     */
    public static class ChannelTip {

        public final ChannelDisplay display;
        public final String subtitle;

        /**
         * Leaves subtitle null, so readers must treat null as "no subtitle".
         */
        public ChannelTip(ChannelDisplay display) {
            this(display, null);
        }

        public ChannelTip(ChannelDisplay display, String subtitle) {
            this.display = display;
            this.subtitle = subtitle;
        }
    }

    /**
     * Result of the factories above. The fields are private and have no setters, so a display does
     * not change after construction.
     */
    public static class ChannelDisplay {
        private Drawable icon;
        private String title;
        private int textColor;

        /**
         * Used for icon-only displays. The -1 default, read as an ARGB int, is 0xFFFFFFFF, opaque
         * white, so it cannot be told apart from a real white color.
         */
        public ChannelDisplay(String title, Drawable icon) {
            this(title, icon, -1);
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public int getTextColor() {
            return textColor;
        }

        /**
         * Stores the three values as given without checks; icon and title may be null if the
         * caller passes null.
         */
        public ChannelDisplay(String title, Drawable icon, int textColor) {
            this.icon = icon;
            this.title = title;
            this.textColor = textColor;
        }
    }
}
