/*
 * Starts WeChat OAuth through the WeChat OpenSDK and passes the outcome to the inherited callback.
 * login stores the activity and asks the singleton WeChatLoginManager to send an auth request that
 * carries a random state from StateToken. The result listener and the timeout in
 * onWindowFocusChanged act only while waitingForResult is set, and each clears it, so only the
 * first outcome is reported. buildParams sends the returned value as a "code" together with the
 * account type.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.netease.mpay.oversea.CryptoUtils;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.ThreadUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class WeChatThirdApi extends LoginApiBase {

    public interface LoginListener {
        void onSuccess(String accessToken);

        void onFailure(int error);
    }


    public static class StateToken {
        /**
         * getTime() is in milliseconds, so dividing by this makes each window 10,000,000 ms, about
         * 2.8 hours.
         */
        private static final Long timeWindowSeconds = 10 * 1000 * 1000L;
        private static final SecureRandom random = new SecureRandom();
        /**
         * Static, so every instance shares one valid state; each generateState call replaces the
         * previous one.
         */
        private static String issuedState;
        private static long issuedWindow;
        private final String packageName;

        public StateToken(Context context) {
            packageName = context.getPackageName();
        }

        public String generateState() {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            // 16 random bytes become 32 hex characters.
            String state = CryptoUtils.bytesToHex(bytes);
            synchronized (StateToken.class) {
                issuedState = state;
                issuedWindow = (new Date().getTime()) / timeWindowSeconds;
            }
            return state;
        }

        public boolean verifyState(String state) {
            boolean r = false;
            if (state == null) return false;
            // accept the current and the previous time window
            Long nowSeconds = (new Date().getTime()) / timeWindowSeconds;
            synchronized (StateToken.class) {
                if (issuedState == null) return false;
                long elapsed = nowSeconds - issuedWindow;
                // Example: a state issued in window 5 passes in window 5 or 6 if it matches, and
                // fails in window 7 or if the clock reads window 4. Acceptance therefore lasts
                // between one and two windows, depending on when the state was issued.
                r = elapsed >= 0 && elapsed <= 1 && state.equals(issuedState);
            }
            return r;
        }

        private String hashState(String timeWindow) {
            return CryptoUtils.bytesToHex(CryptoUtils.md5((packageName + "." + timeWindow).getBytes()));
        }

    }

    private Activity activity;

    public static class WeChatLoginManager implements LoginListener {

        private String appId;
        /**
         * The listener from the latest login call; each call replaces it.
         */
        private LoginListener callback;

        public static WeChatLoginManager getInstance() {
            return Holder.INSTANCE;
        }

        public String getAppId() {
            return appId;
        }

        private WeChatLoginManager() {
        }

        public boolean login(Activity context, String appId, LoginListener callback) {
            Logger3.logDebug("wechat:login");
            this.callback = callback;
            this.appId = appId;
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            api.registerApp(appId);

            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = (new StateToken(context)).generateState();
            // false means the request was not sent; startWeChatAuth handles that case.
            return api.sendReq(req);
        }

        /**
         * Forwards to the registered listener and does nothing when there is none.
         */
        @Override
        public void onSuccess(String accessToken) {
            if (this.callback != null)
                this.callback.onSuccess(accessToken);
        }

        @Override
        public void onFailure(int error) {
            if (this.callback != null) {
                callback.onFailure(error);
            }
        }

        private static class Holder {
            /**
             * Created when Holder is first loaded, which happens on the first getInstance call.
             */
            static WeChatLoginManager INSTANCE = new WeChatLoginManager();
        }
    }

    /**
     * true from a successful send until the first outcome, so no more than one result is reported.
     */
    boolean waitingForResult = false;

    private synchronized boolean startWeChatAuth(Activity activity) {
        boolean r = true;
        if (false == WeChatLoginManager.getInstance().login(activity, GoogleLoginSupport.getWechatKey((Context) activity),
                new WeChatThirdApi.LoginListener() {
                    @Override
                    public synchronized void onSuccess(String accessToken) {
                        // A result that arrives after a timeout or an earlier outcome is dropped.
                        if (false == waitingForResult) return;
                        waitingForResult = false;
                        callback.onSuccess(null, accessToken, new HashSet<String>());
                    }

                    @Override
                    public synchronized void onFailure(int error) {
                        if (false == waitingForResult) return;
                        waitingForResult = false;
                        callback.onFailed(error, null);
                    }

                })) {
            // The request was not sent, so failure -2 is reported and false is returned, which
            // leaves waitingForResult false in login.
            r = false;
            callback.onFailed(-2, null);
        }
        return r;
    }

    @Override
    public boolean isSupported(Activity activity) {
        return GoogleLoginSupport.isWechatReady(activity);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.WECHAT;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        this.activity = activity;
        waitingForResult = startWeChatAuth(activity);
    }

    @Override
    public void onWindowFocusChanged(boolean has_focus) {
        Logger3.logDebug("wechat:onWindowFocusChanged:" + has_focus);
        // When focus returns while the request is still waiting, the code sleeps 5 seconds off the
        // UI thread. It then reports -2 on the UI thread, unless a result arrived in the meantime.
        if (has_focus && waitingForResult) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(5 * 1000);
                    if (null == activity) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!waitingForResult)
                                return;
                            waitingForResult = false;
                            callback.onFailed(-2, null);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void resumeLogin(Activity activity) {
        // Only refreshes the activity used by the timeout; no new request is sent.
        this.activity = activity;
    }

    @Override
    public ArrayList<NameValue> buildParams(String uid, String token) {
        ArrayList<NameValue> hosts = new ArrayList<>();
        if (token != null) {
            // The token is sent as "code" and uid is not used; account_type is added even when
            // token is null.
            hosts.add(new NamedValue("code", token));
        }
        hosts.add(new NamedValue("account_type", "" + LoginType.WECHAT.getCode()));
        return hosts;
    }

}
