/* Stand-in for HMS's HuaweiIdAuthService (not served); see HuaweiIdAuthManager. */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Unlike HMS, no HMS Core is contacted here.
 */
public class HuaweiIdAuthService {
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }

    public Task<AuthHuaweiId> silentSignIn() {
        return HuaweiIdAuthManager.parseAuthResultFromIntent(null);
    }
}
