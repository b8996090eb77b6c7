/*
 * Signs in through Huawei ID, requesting an ID token, and reports the outcome to the inherited
 * callback. Interactive login starts a sign-in activity whose result comes back through
 * onActivityResult under request code 8888. Silent login attaches a completion listener instead.
 * Both paths end in handleLoginResult, and buildParams then turns the ID token into the parameter
 * the server request needs.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;
import java.util.HashSet;

public class HuaweiLogin extends LoginApiBase {

    @Override
    public LoginType getPlatform() {
        return LoginType.HUAWEI;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, authParams);
        Intent signInIntent = service.getSignInIntent();
        // 8888 must match the check in onActivityResult, or the sign-in result is ignored.
        activity.startActivityForResult(signInIntent, 8888);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (requestCode == 8888) {
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            handleLoginResult(authHuaweiIdTask);
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, authParams);
        Task<AuthHuaweiId> task = service.silentSignIn();
        task.addOnCompleteListener(new OnCompleteListener<AuthHuaweiId>() {
            @Override
            public void onComplete(Task<AuthHuaweiId> task) {
                handleLoginResult(task);
            }
        });
    }

    /**
     * Maps the task to exactly one callback. Success with a non-empty ID token calls onSuccess
     * with the union ID, the token and the set of granted scope URIs. An empty token fails with
     * -3, and cancellation calls onCancel. Any other failure passes on the ApiException status
     * code and message.
     */
    private void handleLoginResult(Task<AuthHuaweiId> authHuaweiIdTask) {
        String idToken;
        String uid = "";
        if (authHuaweiIdTask.isSuccessful()) {
            AuthHuaweiId signInResult = authHuaweiIdTask.getResult();
            idToken = signInResult.getIdToken();
            uid = signInResult.getUnionId();
            if (!TextUtils.isEmpty(idToken)) {
                // A HashSet drops duplicate scope URIs.
                HashSet<String> scopeList = new HashSet<String>();
                for (Scope scope : signInResult.getAuthorizedScopes()) {
                    scopeList.add(scope.getScopeUri());
                }
                Logger3.logDebug(String.format("HUAWEI Login Success: \nuid:%s", uid));
                callback.onSuccess(uid, idToken, scopeList);
            } else {
                callback.onFailed(-3, "Token is null");
            }
        } else if (authHuaweiIdTask.isCanceled()) {
            // The cancel and failure branches read the task's exception as an ApiException to get
            // its status code.
            Logger3.logDebug(String.format("HUAWEI Login failed: %d", ((ApiException) authHuaweiIdTask.getException()).getStatusCode()));
            callback.onCancel();
        } else {
            int statusCode = ((ApiException) authHuaweiIdTask.getException()).getStatusCode();
            String msg = ((ApiException) authHuaweiIdTask.getException()).getStatusMessage();
            Logger3.logDebug(String.format("HUAWEI Login failed: %d, message:%s", statusCode, msg));
            callback.onFailed(statusCode, msg);
        }
    }

    @Override
    public ArrayList<NameValue> buildParams(String url, String userInfo) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        // With a null token the list is empty; otherwise it holds the single id_token entry.
        if (userInfo != null) {
            params.add(new NamedValue("id_token", userInfo));
        }
        return params;
    }

}
