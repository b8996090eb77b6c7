/*
 * Stand-in for HMS Account (not served): no HUAWEI ID is signed in unless a test sets one; the sign-in screen then
 * answers with it, else fails with 2012 (cancelled).
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    static AuthHuaweiId signedIn;

    /** A test's own call: who signs in (null: nobody). */
    public static void setSignedIn(AuthHuaweiId id) {
        signedIn = id;
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        return signedIn != null ? new Task<AuthHuaweiId>(signedIn, null)
                : new Task<AuthHuaweiId>(null, new ApiException(2012, "sign in cancelled"));
    }
}
