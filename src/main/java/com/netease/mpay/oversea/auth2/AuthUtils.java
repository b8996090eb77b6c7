/*
 * Static helpers used by AuthActivity. checkRequest accepts only an intent whose URI path matches
 * the game_auth route, and returns the URL-safe Base64 decode of its data query parameter.
 * isLandscape reads the SCR_ORIENTATION prop from SdkMgr. showProtocol wraps ProtocolManager so
 * that the listener runs once the launch protocol has been accepted or closed.
 */
package com.netease.mpay.oversea.auth2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.external.protocol.ProtocolCallback;
import com.netease.ntunisdk.external.protocol.ProtocolManager;
import com.netease.ntunisdk.external.protocol.data.ProtocolProp;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

class AuthUtils {
    /**
     * Called exactly once per showProtocol call, either directly or from the protocol's onFinish.
     */
    interface OnProtocolFinishListener {
        void onProtocolFinish();
    }

    private static final String H5_DATA = "data"; // H5的query参数使用data传输

    /**
     * protocol版本小于12时，不存在isProtocolShowing方法
     */
    static boolean isProtocolShowing() {
        // Any exception is rethrown unchecked, so it escapes AuthActivity.onCreate instead of
        // being treated as false.
        try {
            return ProtocolManager.getInstance().isProtocolShowing();
        } catch (Exception e) {
            throw new RuntimeException("请UniPack使用protocol_12及以上版本", e);
        }
    }

    static boolean isLandscape() {
        // An unset prop defaults to 5, which counts as landscape. Only 5, 2 and 3 give true; for
        // example, a value of 1 gives portrait.
        int orientation = SdkMgr.getInst().getPropInt("SCR_ORIENTATION", 5);
        Log.d("auth_main", "SCR_ORIENTATION: " + orientation);
        return 5 == orientation
                || 2 == orientation
                || 3 == orientation;
    }

    static void showProtocol(Activity activity, OnProtocolFinishListener listener) {
        ProtocolManager instance = ProtocolManager.getInstance();
        // If the protocol was already accepted, the listener runs at once and no protocol UI is
        // set up.
        if (instance.hasAcceptLaunchProtocol()) {
            UniSdkUtils.d("auth_main", "hasAcceptLaunchProtocol = true");
            listener.onProtocolFinish();
        } else {
            ProtocolProp prop = new ProtocolProp();
            instance.setProp(prop);
            instance.setActivity(activity);
            instance.setCallback(new ProtocolCallback() {
                @Override
                public void onOpen() {
                    Log.d("auth_main", "Protocol: onOpen=>onClose");
                }

                // onFinish calls the listener whatever the code is, so the flow goes on even when
                // the code is not an acceptance.
                @Override
                public void onFinish(int code) {
                    Log.d("auth_main", "Protocol: onFinish " + code);
                    try {
                        // The callback removes itself so a later protocol event cannot fire it
                        // again. If removal throws anything, the callback is cleared with
                        // setCallback(null) instead.
                        instance.removeCallback(this);
                    } catch (Throwable e) {
                        instance.setCallback(null);
                    }
                    listener.onProtocolFinish();
                }
            });
            instance.showProtocolWhenLaunch();
        }
    }

    /**
     * 判断Intent是否合法
     * @param intent
     * @return 合法的情况下，返回data参数解码后的原文
     */
    static String checkRequest(Intent intent) {
        // Returns null when the intent or its data URI is missing, when the path does not match,
        // when data is empty, or when decoding fails.
        if (intent == null) {
            return null;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        List<String> pathSegments = uri.getPathSegments();
        UniSdkUtils.d("auth_main", "MpayRoute: " + uri.toString());
        UniSdkUtils.d("auth_main", "MpayRoute: action = " + intent.getAction()
                + ", data = " + uri
                + ", " + uri.getScheme() + " " + uri.getAuthority() + " " + uri.getHost() + " " + uri.getPath() + " " + Arrays.toString(pathSegments.toArray()));
        // Pattern.matches must match the whole path. For example, "/abc_1/unisdk/login/game_auth"
        // passes, but "/a/b/unisdk/login/game_auth" fails because \w does not match '/'.
        if (Pattern.matches("/\\w+/unisdk/login/game_auth", uri.getPath())) {
            String data = uri.getQueryParameter(H5_DATA);
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                // URL_SAFE decoding expects '-' and '_' in place of '+' and '/'. Invalid input
                // throws IllegalArgumentException, which is caught below and leads to null.
                return new String(Base64.decode(data, Base64.URL_SAFE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
