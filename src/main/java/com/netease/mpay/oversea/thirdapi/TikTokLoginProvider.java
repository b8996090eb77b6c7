/*
 * Starts TikTok authorization through the bytedance open SDK and relays the result to the provider
 * callback. login reads the client key, then hands a TikTokLoginCallback to the singleton
 * TikTokAuthorizer. The authorizer stores it, initialises the SDK and sends an authorization
 * request whose state comes from TikTokStateGenerator. When the authorizer's onSuccess or onError
 * is called, it forwards to whichever callback was stored last. The received string is reported as
 * the token, and buildParams sends a credential under the code key.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.netease.mpay.oversea.CryptoUtils;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;

import java.util.ArrayList;
import java.util.Date;

public class TikTokLoginProvider extends LoginApiBase {

    public interface TikTokLoginCallback {
        void onError(int errorCode);

        void onSuccess(String openId);
    }

    public static class TikTokStateGenerator {

        /**
         * The width of one state window in milliseconds: 10,000,000 ms, about 2 hours 47 minutes.
         * Every call within the same window yields the same state.
         */
        private static final Long TIME_BUCKET = 10000000L;
        private final String packageName;

        public TikTokStateGenerator(Context context) {
            packageName = context.getPackageName();
        }

        public String generateState() {
            Date date = new Date();
            // Example: a getTime() of 25,000,000 divided by TIME_BUCKET gives 2, so the hashed
            // input is the package name followed by .2. The state is the hex form of that input's
            // MD5 digest.
            return sign(String.valueOf(date.getTime() / TIME_BUCKET));
        }

        private String sign(String timeWindow) {
            String state = packageName + "." + timeWindow;
            return CryptoUtils.bytesToHex(CryptoUtils.md5(state.getBytes()));
        }
    }

    public static class TikTokAuthorizer implements TikTokLoginCallback {
        private TikTokLoginCallback callback;
        private String clientKey;

        public static TikTokAuthorizer getInstance() {
            return SingletonHolder.INSTANCE;
        }

        private TikTokAuthorizer() {
        }

        /**
         * Each call replaces the stored callback and client key and re-runs
         * TikTokOpenApiFactory.init, so only the most recent login receives a result. Returns
         * whatever the SDK's authorize returns.
         */
        public boolean authorize(Activity activity, String clientKey, TikTokLoginCallback callback) {
            Logger3.logDebug("tiktok:login");
            this.callback = callback;
            this.clientKey = clientKey;
            TikTokOpenApiFactory.init(new TikTokOpenConfig(this.clientKey));
            TikTokOpenApi ttOpenApi = TikTokOpenApiFactory.create(activity);
            Authorization.Request request = new Authorization.Request();
            request.scope = "user.info.basic";
            // Names TikTokEntryActivity as the local entry that the SDK returns its response to.
            request.callerLocalEntry = TikTokEntryActivity.class.getName();
            String state = new TikTokStateGenerator(activity).generateState();
            request.state = state;
            return ttOpenApi.authorize(request);
        }

        /**
         * Both forwarding methods drop the result when no authorize call has stored a callback
         * yet.
         */
        @Override
        public void onSuccess(String openId) {
            if (callback != null) {
                callback.onSuccess(openId);
            }
        }

        @Override
        public void onError(int errorCode) {
            if (callback != null) {
                callback.onError(errorCode);
            }
        }

        private static class SingletonHolder {

            /**
             * Created on the first getInstance call through the holder idiom, and class
             * initialisation guarantees there is a single instance.
             */
            static TikTokAuthorizer INSTANCE = new TikTokAuthorizer();
        }
    }

    public TikTokLoginProvider() {
    }

    @Override
    public boolean isSupported(Activity activity) {
        // Offered only when GoogleLoginSupport reports the app as installed.
        return GoogleLoginSupport.isTiktokInstalled(activity);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.TIKTOK;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        String clientKey = GoogleLoginSupport.getTiktokClientKey(activity);

        TikTokAuthorizer.getInstance().authorize(activity, clientKey, new TikTokLoginCallback() {
            @Override
            public void onSuccess(String openId) {
                // The received string is passed in the token position, with null openId and
                // scopes.
                callback.onSuccess(null, openId, null);
            }

            @Override
            public void onError(int errorCode) {
                // The SDK error code is passed through unchanged, with a null message.
                callback.onFailed(errorCode, null);
            }
        });
    }

    @Override
    public void silentLogin(Activity activity) {

    }

    @Override
    public ArrayList<NameValue> buildParams(String openId, String credential) {
        ArrayList<NameValue> values = new ArrayList<NameValue>();
        // A null credential gives an empty list; openId is unused.
        if (credential != null) {
            values.add(new NamedValue("code", credential));
        }
        return values;
    }
}
