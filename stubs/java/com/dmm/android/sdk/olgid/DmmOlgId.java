/* Stand-in for the DMM OLG-ID SDK (not served): initialising keeps the app id; logging out forgets the user. */
package com.dmm.android.sdk.olgid;

import android.content.Context;

import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;

public class DmmOlgId {
    private static final DmmOlgId INSTANCE = new DmmOlgId();
    private int appId = -1;
    private String loginToken;

    public static DmmOlgId getInstance() {
        return INSTANCE;
    }

    public static void initializeSDK(Context context, int appId) throws DmmOlgIdInitializeException {
        if (appId <= 0) {
            throw new DmmOlgIdInitializeException("invalid app id " + appId);
        }
        INSTANCE.appId = appId;
    }

    public boolean isInitialized() {
        return appId > 0;
    }

    /** A test's own call: the token of the user who logs in (null: nobody). */
    public void setLoginToken(String token) {
        loginToken = token;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void logout() {
        loginToken = null;
    }
}
