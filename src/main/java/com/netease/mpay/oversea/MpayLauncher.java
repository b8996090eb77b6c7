/*
 * Starts MpayActivity for login, account, payment and feedback flows. Each flow builds an Intent
 * that carries its data in a bundle under "data", a launch type, and often a login type or a
 * navigation tab and content. Almost every entry point uses startActivityForResult with the launch
 * type as the request code, so the caller's onActivityResult can tell the flows apart by that
 * number. The caller's requested orientation is added in every path, so the new screen receives
 * it.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.ui.TransmissionData;

public class MpayLauncher {
    public static void openFlowType37(Activity activity, TransmissionData.LoginData loginData) {
        // Without login data or its callback, nothing is started and nothing is reported back.
        if (loginData == null || loginData.getCallback() == null) return;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        intent.putExtra("launch_type", 37);

        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 37);
    }

    public static void openFlowType36(Activity activity, String homeContent, TransmissionData.LoginData loginData) {
        if (loginData == null || loginData.getCallback() == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        // Works like type 37, but also sends a fixed "home" tab and caller-supplied content under
        // the NAV_ keys.
        intent.putExtra("NAV_TAB", "home");
        intent.putExtra("NAV_CONTENT", homeContent);
        // Launches with 36 rather than the 7 used by the tab helpers below, even though it also
        // sends NAV_TAB.
        intent.putExtra("launch_type", 36);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 36);
    }

    public static void openFlowType38(Activity activity, TransmissionData.LoginData loginData) {
        // This method and most wrappers below pass login type -1; only openFlowType27,
        // openFlowType29 and openFlowWithType send a different value.
        startWithLoginTypeInternal(activity, -1, 38, loginData);
    }

    public static void openFlowType39(Activity activity, TransmissionData.LoginData loginData) {
        startWithLoginTypeInternal(activity, -1, 39, loginData);
    }

    public static void openFlowType35(Activity activity, TransmissionData.LoginData loginData) {
        startWithLoginTypeInternal(activity, -1, 35, loginData);
    }

    public static void openFlowType27(Activity activity, TransmissionData.LoginData loginData) {
        // Sends the INHERIT code as login_type, with launch type and request code 27.
        startWithLoginTypeInternal(activity, LoginType.INHERIT.getCode(), 27, loginData);
    }

    public static void openFlowType0(Activity activity, TransmissionData.LoginData loginData) {
        startWithLoginTypeInternal(activity, -1, 0, loginData);
    }

    public static void openFlowType28(Activity activity, TransmissionData.LoginData loginData) {
        startWithLoginTypeInternal(activity, -1, 28, loginData);
    }

    public static void openFlowType29(Activity activity, TransmissionData.LoginData loginData) {
        startWithLoginTypeInternal(activity, 0, 29, loginData);
    }

    public static void openFlowType30(Activity activity, TransmissionData.LoginData loginData) {
        startWithLoginTypeInternal(activity, -1, 30, loginData);
    }

    public static void openFlowType33(Activity activity, String homeContent, TransmissionData.LoginData loginData) {
        // Only the data itself is checked here, not its callback, and the activity is started
        // without a result, so no request code comes back to the caller.
        if (loginData == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        intent.putExtra("NAV_CONTENT", homeContent);
        intent.putExtra("launch_type", 33);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent);
    }

    /**
     * All of the open helpers below route to launch type 7 with a tab and content pair; for
     * example, openBind sends tab "home" and content "bind", while openBindBind sends "bind" for
     * both.
     */
    public static void openHome(Activity activity, String homeContent, TransmissionData.LoginData loginData) {
        openTabContent(activity, "home", homeContent, loginData);
    }

    public static void openHomeHome(Activity activity, TransmissionData.LoginData loginData) {
        openTabContent(activity, "home", "home", loginData);
    }

    public static void openBind(Activity activity, TransmissionData.LoginData loginData) {
        openTabContent(activity, "home", "bind", loginData);
    }

    public static void openBindBind(Activity activity, TransmissionData.LoginData loginData) {
        openTabContent(activity, "bind", "bind", loginData);
    }

    public static void openSwitch(Activity activity, TransmissionData.LoginData loginData) {
        openTabContent(activity, "switch", "switch", loginData);
    }

    public static void openRestoreAccount(Activity activity, TransmissionData.LoginData loginData) {
        openTabContent(activity, "home", "restore_account", loginData);
    }

    public static void openSecurityEmail(Activity activity, TransmissionData.LoginData loginData) {
        openTabContent(activity, "home", "security_email", loginData);
    }

    public static void openTabContent(Activity activity, String homeTab, String homeContent, TransmissionData.LoginData loginData) {
        // Skips the launch when the data or its callback is missing, and uses launch type and
        // request code 7 whichever tab is chosen.
        if (loginData == null || loginData.getCallback() == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        intent.putExtra("NAV_TAB", homeTab);
        intent.putExtra("NAV_CONTENT", homeContent);
        intent.putExtra("launch_type", 7);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 7);
    }

    /**
     * Sets launch_type on an Intent built by the caller, replacing any existing value, and reuses
     * requestCode as that type; launchIntentWithType below does the same.
     */
    public static void launchIntentForType(Activity activity, int requestCode, Intent i) {
        i.putExtra("launch_type", requestCode);
        i.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, i, requestCode);
    }

    public static void launchIntentWithType(Activity activity, int requestCode, Intent i) {
        i.putExtra("launch_type", requestCode);
        i.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, i, requestCode);
    }

    public static void openPayment(Activity activity, String url, PaymentCallback callback) {
        // Payment and feedback reuse the login-type launcher, so their Intents also carry a
        // login_type extra of -1.
        startWithLoginTypeInternal(activity, -1, 23, new TransmissionData.PaymentWebData(url, callback));
    }

    public static void openFeedback(Activity activity, TransmissionData.FeedbackData feedbackData) {
        startWithLoginTypeInternal(activity, -1, 26, feedbackData);
    }

    public static void openFlowWithType(Activity activity, int loginType, TransmissionData.LoginData loginData) {
        // Unlike openFlowType27, the login type comes from the caller, while the launch type stays
        // 27.
        startWithLoginTypeInternal(activity, loginType, 27, loginData);
    }

    /**
     * Public twin of startWithLoginTypeInternal that builds the same Intent for any launch type
     * and login type.
     */
    public static void startWithLoginType(Activity activity, final int loginType, int launchType, TransmissionData.BaseData loginData) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);

        intent.putExtra("launch_type", launchType);
        intent.putExtra("login_type", loginType);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, launchType);
    }

    private static void startWithLoginTypeInternal(Activity activity, final int loginType, int launchType, TransmissionData.BaseData loginData) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);

        intent.putExtra("launch_type", launchType);
        intent.putExtra("login_type", loginType);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, launchType);
    }

    protected static void startActivityWithOrientation(Activity activity, Intent intent) {
        // getRequestedOrientation returns the orientation the caller asked for, which is not
        // necessarily the one it currently shows.
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivity(intent);
    }

    protected static void startActivityForResultWithOrientation(Activity activity, Intent intent, int launchtype) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        // The launch type doubles as the request code; for example, openSwitch comes back to
        // onActivityResult as 7.
        activity.startActivityForResult(intent, launchtype);
    }
}
