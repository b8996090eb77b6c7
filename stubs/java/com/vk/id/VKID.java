/* Stand-in for VK ID (not served): authorizing is cancelled unless a test sets the account that signs in. */
package com.vk.id;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.vk.id.auth.VKIDAuthParams;

public class VKID {
    static AccessToken signedIn;

    /** A test's own call: who signs in next (null: the user cancels). */
    public static void setSignedIn(AccessToken token) {
        signedIn = token;
    }

    public VKID(Context context) {
    }

    public void authorize(LifecycleOwner owner, AuthCallback callback, VKIDAuthParams params) {
        if (signedIn != null) {
            callback.onSuccess(signedIn);
        } else {
            callback.onFail(new VKIDAuthFail.Canceled("canceled"));
        }
    }

    public interface AuthCallback {
        void onSuccess(AccessToken accessToken);

        void onFail(VKIDAuthFail fail);
    }
}
