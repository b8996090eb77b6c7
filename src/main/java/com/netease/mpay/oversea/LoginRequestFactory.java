/*
 * Builds LoginResult3 objects that say which login page to open: each method pairs a page name, an
 * optional channel code and a numeric scene code with the login data, plus either a login listener
 * or, for the passport pages, a callback carried in the page info together with passport mode.
 * createLoginHome chooses among the home pages from the region and mode policies in SdkContext.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.LoginActivity;
import com.netease.mpay.oversea.ui.TransmissionData;

public class LoginRequestFactory {

    /**
     * Single login is the one scene built with neither a listener nor a callback.
     */
    public static LoginResult3 createSingleLogin(TransmissionData.LoginData data) {
        return new LoginResult3(304, createPageInfo("single_login", "", "", 304), data);
    }

    public static LoginResult3 createChannelQuickLogin(TransmissionData.LoginData data, LoginActivity.LoginListener listener) {
        final LoginResult3 loginres = new LoginResult3(302, createPageInfo("channel_quick_login", "channel_login_home", "", 302), data);
        loginres.loginListener = listener;
        return loginres;
    }

    /**
     * Overseas region wins over special mode: if both policies are true, the all-channels home
     * (scene 303) is chosen. In special mode an account ready for auto login opens the passport
     * home with an empty channel code, otherwise the passport history page; every other case gets
     * the channel login home (scene 300).
     */
    public static LoginResult3 createLoginHome(Activity activity, TransmissionData.LoginData data, LoginActivity.LoginListener listener) {
        LoginResult3 loginres = null;
        if (SdkContext.getPolicy().isOverseasRegion()) {
            loginres = new LoginResult3(303, createPageInfo("channel_login_all_home", "", "", 303), data);
            loginres.loginListener = listener;
        } else if (SdkContext.getPolicy().isSpecialMode()) {
            // A ServiceFactory is built only on this branch, just to ask the quick login service
            // whether an auto-login account exists.
            ServiceFactory sf = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
            boolean hasToken = sf.getQuickLoginService().hasAutoLoginAccount();
            if (hasToken) {
                loginres = createPassportHome(data, "", listener);
            } else {
                loginres = createPassportHistory(data, listener);
            }
        } else {
            loginres = new LoginResult3(300, createPageInfo("channel_login_home", "", "", 300), data);
            loginres.loginListener = listener;
        }
        return loginres;
    }

    public static LoginResult3 createPassportWebLogin(String channelCode, TransmissionData.LoginData data, LoginCallback callback) {
        LoginResult3 loginSceneListener = new LoginResult3(308, createPageInfo("passport_web", channelCode, "", 308).setConfig(callback), data);
        loginSceneListener.setPassportMode(true);
        return loginSceneListener;
    }

    public static LoginResult3 createPassportHome(TransmissionData.LoginData data, String channelCode, LoginActivity.LoginListener listener) {
        LoginResult3 loginSceneListener = new LoginResult3(305, createPageInfo("channel_login_passport_home", channelCode, "", 305), data);
        loginSceneListener.loginListener = listener;
        return loginSceneListener;
    }

    public static LoginResult3 createPassportHistory(TransmissionData.LoginData data, LoginActivity.LoginListener listener) {
        LoginResult3 loginSceneListener = new LoginResult3(306, createPageInfo("channel_login_passport_history", "", "", 306), data);
        loginSceneListener.loginListener = listener;
        return loginSceneListener;
    }

    public static LoginResult3 createChannelMore(String channelCode, TransmissionData.LoginData data, LoginActivity.LoginListener listener) {
        LoginResult3 loginres = new LoginResult3(301, createPageInfo("channel_login_more", channelCode, "", 301), data);
        loginres.loginListener = listener;
        return loginres;
    }

    public static LoginResult3 createPassportLogin(String channelCode, TransmissionData.LoginData data, LoginCallback callback) {
        LoginResult3 loginSceneListener = new LoginResult3(307, createPageInfo("passport_login", channelCode, "", 307).setConfig(callback), data);
        loginSceneListener.setPassportMode(true);
        return loginSceneListener;
    }

    /**
     * Arguments are reordered for the LoginPageInfo constructor, with scene placed before the left
     * title key; every caller here passes an empty title key.
     */
    public static LoginPageInfo createPageInfo(String page, String channel, String leftTitleKey, int scene) {
        return new LoginPageInfo(page, channel, scene, leftTitleKey);
    }
}
