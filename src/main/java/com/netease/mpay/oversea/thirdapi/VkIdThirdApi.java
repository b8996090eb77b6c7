/*
 * Signs in through the VK ID SDK and reports the outcome through the inherited callback. init must
 * run before login because it creates the VKID client that login uses. login builds default auth
 * params and passes an anonymous callback to authorize. That callback turns a cancellation, any
 * other failure and an empty token into separate failure codes. On success it records the user's
 * email, which buildParams later sends with the access token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.vk.id.auth.VKIDAuthParams;

import java.util.ArrayList;
import java.util.HashSet;

public class VkIdThirdApi extends LoginApiBase {

    /**
     * Created in init and used by login without a null check, so init has to run first.
     */
    private VKID vkId;
    /**
     * Set from the last successful authorization and read by buildParams; a later failure does not
     * clear it.
     */
    private String email;


    @Override
    public boolean isSupported(Activity context) {
        return GoogleLoginSupport.isVkSdkPresent();
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.VK;
    }

    @Override
    public LoginApiBase init(Activity activity, LoginScene info) {
        vkId = new VKID(activity.getApplicationContext());
        return super.init(activity, info);
    }

    @Override
    public void login(final Activity activity, boolean slient) {

        VKIDAuthParams params = new VKIDAuthParams.Builder().build();

        VKID.AuthCallback callback = new VKID.AuthCallback() {
            @Override
            public void onFail(VKIDAuthFail vkidAuthFail) {
                Logger3.logDebug("VKID onFail: " + vkidAuthFail.getDescription());
                // A cancellation is reported as -1 and every other failure as -2, so callers can
                // tell the two apart.
                if (vkidAuthFail instanceof VKIDAuthFail.Canceled) {
                    VkIdThirdApi.this.callback.onFailed(-1, vkidAuthFail.getDescription());
                    return;
                } else {
                    VkIdThirdApi.this.callback.onFailed(-2, vkidAuthFail.getDescription());
                    return;
                }

            }

            @Override
            public void onSuccess(AccessToken accessToken) {
                Logger3.logDebug("VKID onSuccess: " + accessToken.getUserID() + " " +
                        accessToken.getUserData().getEmail());
                // An empty token counts as failure -3, and the email is not recorded in that case.
                if (TextUtils.isEmpty(accessToken.getToken())) {
                    VkIdThirdApi.this.callback.onFailed(-3, "Token is null");
                    return;
                }
                email = accessToken.getUserData().getEmail();
                // The numeric user ID is passed as a string, together with an empty permission
                // set.
                VkIdThirdApi.this.callback.onSuccess(String.valueOf(accessToken.getUserID()), accessToken.getToken(), new HashSet<String>());
            }
        };


        // The cast needs the activity to implement LifecycleOwner; if it does not, the cast throws
        // ClassCastException.
        vkId.authorize((LifecycleOwner) activity,
                callback
                ,
                params
        );
    }

    @Override
    public void resumeLogin(final Activity activity) {
        // Reports success with a null account, token and permission set, without calling the SDK.
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String accountId, String token) {
        ArrayList<NameValue> hosts = new ArrayList<>();
        if (token != null) {
            hosts.add(new NamedValue("access_token", token));
        }
        // The email is left out while it is null or empty, which includes the case where no
        // authorization has succeeded.
        if(!TextUtils.isEmpty(email)){
            hosts.add(new NamedValue("email", email));
        }
        return hosts;
    }

}
