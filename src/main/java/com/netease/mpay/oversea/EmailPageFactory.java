/*
 * Builds the pages of the email login flow: each builder pairs a page type code with a session
 * object from createForm and wraps both, with the login data, in a LoginResult3. Codes used are
 * 500 login, 501 register and account, 502 verify, 503 password reset, 504 new password, 505
 * result and 506 update, and each builder passes the same code to createForm as the current page
 * type. createForm picks the router class from the scene in data.mode; builders that carry on an
 * existing session copy its token, secret and, for some, extra info onto the new one.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import com.netease.mpay.oversea.ui.TransmissionData;

public class EmailPageFactory {
    public static LoginResult3 buildRegisterPage(Context context, TransmissionData.LoginData data, TransferSession param) {
        // Unlike the other builders, the second and third strings are fixed here: the login page
        // name and the session's game id, with the register title.
        TransferSession h = createForm(data.mode, "hydra_email_register", "hydra_email_login",
                param.getGameId(), ResourceUtil.getString(context, R.string.netease_mpay_oversea__register_email_title),
                501, param.getLoginType(), param.getCallback());
        return new LoginResult3(501, h, data);
    }

    public static LoginResult3 buildLoginPage(Context context, String prev1,
            String prev2, LoginType loginType1, TransmissionData.LoginData data, LoginCallback callback) {
        // No credentials are copied onto this new session.
        return new LoginResult3(500, createForm(data.mode, "hydra_email_login", prev1, prev2,
                ResourceUtil.getString(context, R.string.netease_mpay_oversea__login_email_title),
                500, loginType1, callback), data);
    }

    public static LoginResult3 buildEmailAccountPage(Context context, String prev1, String prev2,
            TransmissionData.LoginData data, TransferSession param) {
        // Reuses the verify builder, taking login type, callback, token and secret from the
        // current session.
        return buildVerifyPage(context, prev1, prev2, param.getLoginType(), data, param.getCallback(),
                param.getAccessToken(), param.getAccessSecret());
    }

    public static LoginResult3 buildPasswordResetPage(Context context, String prev1,
            String prev2, LoginType loginType, TransmissionData.LoginData data, LoginCallback callback) {
        return new LoginResult3(503, createForm(data.mode, "hydra_email_password_reset", prev1,
                prev2, ResourceUtil.getString(context, R.string.netease_mpay_oversea__reset_password),
                503, loginType, callback), data);
    }

    public static LoginResult3 buildResultPage(Context context, String prev1, String prev2,
            TransmissionData.LoginData data, TransferSession param) {
        // The title is the current session's text field rather than a resource string.
        TransferSession h = createForm(data.mode, "hydra_email_result ", prev1, prev2,
                param.text, 505, param.getLoginType(), param.getCallback());
        // Token, secret and extra info carry over from the current session.
        h.setCredentials(param.getAccessToken(), param.getAccessSecret());
        h.setExtraInfo(param.getExtraInfo());
        return new LoginResult3(505, h, data);
    }

    public static LoginResult3 buildAccountPage(Context context, String prev1, String prev2,
            LoginType loginType, TransmissionData.LoginData data, LoginCallback callback) {
        // Same page name and code as the register page, but titled as the account page.
        TransferSession h = createForm(data.mode, "hydra_email_register", prev1, prev2,
                ResourceUtil.getString(context, R.string.netease_mpay_oversea__hydra_email_account),
                501, loginType, callback);
        return new LoginResult3(501, h, data);
    }

    public static LoginResult3 buildVerifyPage(Context context, String prev1, String prev2,
            LoginType loginType, TransmissionData.LoginData data, LoginCallback callback, String accessToken,
            String accessSecret) {
        TransferSession h = createForm(data.mode, "hydra_email_verify", prev1, prev2,
                ResourceUtil.getString(context, R.string.netease_mpay_oversea__verify_email_title),
                502, loginType, callback);
        // The verify page gets the token and secret passed in.
        h.setCredentials(accessToken, accessSecret);
        return new LoginResult3(502, h, data);
    }

    public static LoginResult3 buildUpdatePage(String prev1, String prev2, LoginType loginType,
            String title, TransmissionData.LoginData data, LoginCallback callback) {
        // The title comes from the caller, so no Context is needed.
        return new LoginResult3(506, createForm(data.mode, "email_update", prev1, prev2,
                title, 506, loginType, callback), data);
    }

    public static LoginResult3 buildNewPasswordPage(Context context, String prev1,
            String prev2, TransmissionData.LoginData data, TransferSession param) {
        // The title is the account string in account scenes and the reset-password string
        // otherwise.
        TransferSession h = createForm(data.mode, "hydra_email_password_new", prev1, prev2,
                LoginScene.isAccountScene(data.mode) ?
                        ResourceUtil.getString(context, R.string.netease_mpay_oversea__hydra_email_account):
                        ResourceUtil.getString(context, R.string.netease_mpay_oversea__reset_password),
                504, param.getLoginType(), param.getCallback());
        h.setCredentials(param.getAccessToken(), param.getAccessSecret());
        h.setExtraInfo(param.getExtraInfo());
        return new LoginResult3(504, h, data);
    }

    public static TransferSession createForm(LoginScene loginScene, String prev1, String prev2,
            String prev3, String title, int currentPageType, LoginType loginType, LoginCallback callback) {
        TransferSession form = null;
        // Hydra scenes plus the two API bind scenes get HydraEmailPageRouter; every other scene
        // gets EmailPageRoute, and both receive the same arguments.
        if(LoginScene.isHydraScene(loginScene) || LoginScene.API_BIND == loginScene || LoginScene.API_BIND_VERIFY == loginScene) {
            // Arguments keep the order the builders give: the page name first, then the caller's
            // two strings.
            form = new HydraEmailPageRouter(prev1, prev2, prev3, currentPageType, title, loginType, callback);
        } else {
            form = new EmailPageRoute(prev1, prev2, prev3, currentPageType, title, loginType, callback);
        }
        return form;
    }
}
