/*
 * Opens a screen that reads the DMM SDK's login token and finishes at once. login starts it for a
 * result under REQUEST_CODE, and onCreate sets RESULT_OK with the token or RESULT_CANCELED with a
 * reason. The caller reads the answer from the returned intent with getLoginToken and getErrorMsg,
 * both of which give null for a null intent.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dmm.android.sdk.olgid.DmmOlgId;

/** The DMM login screen: it answers the DMM SDK's login token, or why there is none. */
public class DMMLoginActivity extends Activity {
    public static final int REQUEST_CODE = 0x4d4d;
    private static final String EXTRA_TOKEN = "login_token";
    private static final String EXTRA_ERROR = "error_msg";

    public static void login(Activity activity, boolean forceSingle) {
        activity.startActivityForResult(new Intent(activity, DMMLoginActivity.class).putExtra("force_single", forceSingle), REQUEST_CODE);
    }

    public static String getLoginToken(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_TOKEN);
    }

    public static String getErrorMsg(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_ERROR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DmmOlgId dmm = DmmOlgId.getInstance();
        String token = dmm.isInitialized() ? dmm.getLoginToken() : null;
        if (token != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        } else {
            // The reason is "cancel" when the SDK is initialized but has no token, and "not
            // initialized" otherwise.
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, dmm.isInitialized() ? "cancel" : "not initialized"));
        }
        finish();
    }
}
