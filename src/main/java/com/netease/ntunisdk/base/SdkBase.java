/*
 * Base class of every channel: the game calls the nt* entry points, and these either run this
 * channel's own hooks or route the call across the main channel, its inner channels (sdkInstMap)
 * and its login channels (loginSdkInstMap), which allChannels lists in that order. Results go back
 * through the *Done and *Finished methods. These read static listener fields and hand the call to
 * dispatch, which picks the thread. Props sit in a per-instance synchronized map. A key this
 * instance lacks is read from SdkMgr.getInst(), so config loaded into the main channel is seen by
 * every channel that has not set the key itself.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A UniSDK channel. Props and features share one string store; an inner channel reads what it lacks from the main
 * channel (SdkMgr.getInst()), and a missing key reads "". The game's listeners are shared by all channels, so a
 * result from any channel reaches the game.
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";

    /**
     * Static, so each slot holds one listener for the whole process: a setter called on any
     * channel replaces it, and the paired handler-type int tells dispatch which thread runs it.
     */
    private static OnLoginDoneListener sLoginListener;
    private static int sLoginHandlerType;
    private static OnLogoutDoneListener sLogoutListener;
    private static int sLogoutHandlerType;
    private static OnExtendFuncListener sExtendFuncListener;
    private static int sExtendFuncHandlerType;
    private static OnShareListener sShareListener;
    private static OnQueryFriendListener sFriendListener;
    private static int sFriendHandlerType;
    private static OnOrderCheckListener sOrderListener;
    private static int sOrderHandlerType;
    private static int sShareHandlerType;

    protected Context myCtx;
    /**
     * Keyed by getChannel(). SdkMgr.init fills this only on the main channel, so on any other
     * instance it stays empty unless a subclass fills it.
     */
    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();
    /**
     * A null value is never stored, because setPropStr removes the key instead. A get that returns
     * null therefore means missing and triggers the fallback to the main channel.
     */
    private final Map<String, String> mProps = new HashMap<>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    // ---- hooks of the channels ----

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract String getChannel();

    public String getSDKVersion() {
        return "";
    }

    protected String getUniSDKVersion() {
        return "";
    }

    /**
     * ntExtendFunc hands every json to every channel, so a channel that does not handle a given
     * call must ignore it; the default does nothing.
     */
    public void extendFunc(String json) {
    }

    /**
     * Drops params and calls the one-argument form, so a channel that overrides only that form
     * still gets calls made through ntExtendFunc(json, params).
     */
    public void extendFunc(String json, Object... params) {
        extendFunc(json);
    }

    /**
     * Reports failure at once, so the game's share listener gets an answer even when routed to a
     * channel that cannot share.
     */
    public void share(ShareInfo shareInfo) {
        shareFinished(false);
    }

    // ---- pay channels ----

    /** The JF pay server's extra fields for the order */
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        return new HashMap<>();
    }

    /** The JF pay server's extra fields for querying the order */
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        return new HashMap<>();
    }

    /** The orders that were paid and not yet taken by the game */
    public List<OrderInfo> getCheckedOrders() {
        // A new empty list on each call, meaning this channel holds no paid orders.
        return new ArrayList<>();
    }

    public void removeCheckedOrders(String orderId) {
    }

    // ---- friends of the login channels ----

    public void queryFriendList() {
    }

    public void queryFriendListInGame() {
    }

    public void queryAvailablesInvitees() {
    }

    public void queryMyAccount() {
    }

    /** the account hooks a channel with accounts answers; a channel without does nothing */
    public void switchAccount() {
    }

    public void guestBind() {
    }

    public boolean isBinded(String channel) {
        return false;
    }

    public int getAuthType() {
        return 0;
    }

    public String getAuthTypeName() {
        return "";
    }

    /** the game-service hooks (leaderboards, achievements, events, quests) of a channel that has them */
    public void updateRank(String leaderboardId, double score) {
    }

    public void queryRank(QueryRankInfo info) {
    }

    public void displayLeaderboard(String leaderboardId) {
    }

    public void displayAchievement() {
    }

    public void updateAchievement(String achievementId, int steps) {
    }

    public void updateEvent(String eventId, int incrementDelta) {
    }

    public void displayQuests(int[] questIds) {
    }

    /** One entry of the login's server authentication (prop SAUTH_JSON), base64-encoded when asked. */
    protected void setJFSauth(String key, String value, boolean encode) {
        try {
            // getPropStr falls back to the main channel. For example, if the main holds {"a":"1"}
            // and an inner channel without its own SAUTH_JSON calls setJFSauth("b","x",false), the
            // inner one stores {"a":"1","b":"x"} and the main's copy is unchanged.
            String json = getPropStr("SAUTH_JSON");
            JSONObject sauth = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            // NO_WRAP keeps the encoded value on one line. A null value is never encoded, and
            // org.json's put with null removes the key.
            sauth.put(key, encode && value != null ? android.util.Base64.encodeToString(value.getBytes(), android.util.Base64.NO_WRAP) : value);
            setPropStr("SAUTH_JSON", sauth.toString());
        } catch (org.json.JSONException e) {
            // A stored SAUTH_JSON that is not valid JSON is left as it is; the entry is not
            // written.
            UniSdkUtils.w(TAG, "setJFSauth: " + e);
        }
    }

    /** Clears the login props of a channel that logged out */
    public void resetCommonProp() {
        // Removing UIN and SESSION makes them read through to the main channel's values again, so
        // on an inner channel they become the main's UIN and SESSION, not "".
        setPropStr("UIN", null);
        setPropStr("SESSION", null);
        // LOGIN_STAT is stored as "0" rather than removed, so hasLogin is false here even when the
        // main channel's LOGIN_STAT is 1.
        setLoginStat(0);
    }

    /** Clears the login fields */
    public void resetFields() {
        setPropStr("UIN", null);
        setPropStr("SESSION", null);
        setLoginStat(0);
    }

    /** A game event for the analytics channels (handed on by ngadvert to every advertising channel) */
    protected void trackCustomEvent(String eventName, String param) {
    }

    /** Called on every channel when the game's login succeeded */
    protected void gameLoginSuccess() {
    }

    /** The channel that takes a share of this share channel, or "" */
    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public void exit() {
    }

    public boolean openExitView() {
        return false;
    }

    public void setDebugMode(boolean debug) {
        // isDebug is a static field of UniSdkUtils, so this switches debug mode for every channel,
        // not just this one.
        UniSdkUtils.isDebug = debug;
    }

    protected void doSepcialConfigVal(JSONObject json) {
    }

    public void sdkOnCreate(Bundle bundle) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
    }

    // ---- props and features ----

    public String getPropStr(String key) {
        String value;
        // The lock is released before the fallback call, so this map's lock is never held while
        // the main channel takes its own.
        synchronized (mProps) {
            value = mProps.get(key);
        }
        if (value != null) {
            return value;
        }
        GamerInterface main = SdkMgr.getInst();
        // The main != this test stops the main channel recursing into itself; it returns "" for a
        // missing key. Before SdkMgr.init has set the main channel, getInst() is null and every
        // missing key reads "".
        return main != null && main != this ? main.getPropStr(key) : "";
    }

    public String getPropStr(String key, String defValue) {
        String value = getPropStr(key);
        // An empty stored value also yields defValue, so "" cannot be told apart from a missing
        // key here.
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    public void setPropStr(String key, String value) {
        synchronized (mProps) {
            if (value == null) {
                mProps.remove(key);
            } else {
                mProps.put(key, value);
            }
        }
    }

    public int getPropInt(String key, int defValue) {
        try {
            // Surrounding spaces are allowed (" 1 " gives 1). A missing key reads "", and that,
            // like "abc", fails to parse and returns defValue.
            return Integer.parseInt(getPropStr(key).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public boolean hasFeature(String key) {
        // Only a value that parses to exactly 1 counts; "2", "true" or a missing key are all
        // false.
        return getPropInt(key, 0) == 1;
    }

    public void setFeature(String key, boolean value) {
        // false is stored as "0", which hides a "1" the main channel may hold for the same key.
        setPropInt(key, value ? 1 : 0);
    }

    /** Copies the config value cf into the props, validated */
    protected void doConfigVal(JSONObject json, String cf) {
        // Keys absent from json leave any existing prop untouched.
        if (json.has(cf)) {
            setPropStr(cf, StrUtil.validate(json.optString(cf)));
        }
    }

    public String getAppChannel() {
        // Falls back to getChannel() when APP_CHANNEL is missing or empty.
        return getPropStr("APP_CHANNEL", getChannel());
    }

    public String getPlatform() {
        return "ad";
    }

    public String getUdid() {
        return getDeviceId();
    }

    public String getDeviceId() {
        return UniSdkUtils.getUnisdkDeviceId(myCtx);
    }

    public String getSDKVersion(String channel) {
        // Looks up this channel first, then the inner channels, then the login channels.
        // containsKey makes an inner entry win over a login entry of the same name. An unknown
        // channel gives "".
        if (getChannel().equals(channel)) {
            return getSDKVersion();
        }
        SdkBase sdk = sdkInstMap.containsKey(channel) ? sdkInstMap.get(channel) : loginSdkInstMap.get(channel);
        return sdk == null ? "" : sdk.getSDKVersion();
    }

    public Map<String, SdkBase> getSdkInstMap() {
        return sdkInstMap;
    }

    public boolean hasLogin() {
        // Reads through to the main channel's LOGIN_STAT if this channel never set its own.
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    /** The main channel and every other channel it holds */
    public List<SdkBase> allChannels() {
        // The order is this channel, then the inner channels, then the login channels; within each
        // map the order is HashMap order. On a channel other than the main this is just the
        // channel itself.
        List<SdkBase> all = new ArrayList<>();
        all.add(this);
        all.addAll(sdkInstMap.values());
        all.addAll(loginSdkInstMap.values());
        return all;
    }

    // ---- what the game calls ----

    public void ntInit(final OnFinishInitListener listener) {
        // The list always holds at least this channel, so the countdown starts at 1 or more.
        final List<SdkBase> channels = allChannels();
        // One-element arrays let the callbacks change the shared countdown and code. left also
        // serves as the lock for all callbacks.
        final int[] left = {channels.size()};
        final int[] mainCode = {0};
        for (final SdkBase sdk : channels) {
            UniSdkUtils.i(TAG, "init " + sdk.getChannel());
            sdk.init(new OnFinishInitListener() {
                // Per-callback guard: a channel that calls finishInit twice is counted only once.
                private boolean done = false;

                @Override
                public void finishInit(int code) {
                    synchronized (left) {
                        if (done) {
                            return;
                        }
                        done = true;
                        UniSdkUtils.i(TAG, sdk.getChannel() + " finishInit " + code);
                        // Only the main channel's code reaches the game; the other channels' codes
                        // are only logged.
                        if (sdk == SdkBase.this) {
                            mainCode[0] = code;
                        }
                        // For example, with 3 channels the count goes 3→2→1→0, and only the third
                        // distinct callback goes on. If any channel never calls back, the game's
                        // listener is never called.
                        if (--left[0] > 0) {
                            return;
                        }
                    }
                    // Called outside the lock, directly on the thread of the last callback, not
                    // through dispatch.
                    if (listener != null) {
                        listener.finishInit(mainCode[0]);
                    }
                }
            });
        }
    }

    /** An order goes to the pay channel it names (orderChannel), else to the main channel */
    public void ntCheckOrder(OrderInfo orderInfo) {
        // Only inner channels can take an order; login channels never do. hasFeature reads through
        // to the main channel, so INNER_MODE_NO_PAY=1 set on the main sends the orders of every
        // inner channel lacking its own value to the main's checkOrder.
        SdkBase pay = sdkInstMap.get(orderInfo.getOrderChannel());
        if (pay != null && !pay.hasFeature("INNER_MODE_NO_PAY")) {
            pay.checkOrder(orderInfo);
        } else {
            checkOrder(orderInfo);
        }
    }

    /**
     * These go straight to this channel's own hook, with no routing to the inner or login
     * channels.
     */
    public void ntLogin() {
        login();
    }

    public void ntLogout() {
        logout();
    }

    public void ntOpenManager() {
        openManager();
    }

    public void ntSwitchAccount() {
        switchAccount();
    }

    public void ntUpLoadUserInfo() {
        upLoadUserInfo();
    }

    /** A share goes to the channel that claims its share channel (specialShareChannel), else to the main channel */
    public void ntShare(ShareInfo shareInfo) {
        for (SdkBase sdk : allChannels()) {
            // The main channel's own specialShareChannel is never asked; it only gets the share
            // when no other channel claims it.
            if (sdk == this) {
                continue;
            }
            // The first claiming channel in allChannels order takes the share, and the search
            // stops there.
            if (!TextUtils.isEmpty(sdk.specialShareChannel(shareInfo))) {
                sdk.share(shareInfo);
                return;
            }
        }
        share(shareInfo);
    }

    /** the game shows or hides the channels' float buttons; a channel with one overrides this */
    public void ntSetFloatBtnVisible(boolean visible) {
        UniSdkUtils.d(TAG, getChannel() + " ntSetFloatBtnVisible " + visible);
    }

    public boolean ntHasPlatform(String platform) {
        return hasPlatform(platform);
    }

    public void ntExtendFunc(String json) {
        // Every channel gets the call, the main channel first.
        for (SdkBase sdk : allChannels()) {
            sdk.extendFunc(json);
        }
    }

    public void ntExtendFunc(String json, Object... params) {
        for (SdkBase sdk : allChannels()) {
            sdk.extendFunc(json, params);
        }
    }

    /**
     * Sends a client log (the order's, when there is one) to the client-log server JF_CLIENT_LOG_URL through the
     * HTTP queue; without the setting it is only logged
     */
    public void saveClientLog(OrderInfo orderInfo, String json) {
        String url = getPropStr("JF_CLIENT_LOG_URL");
        UniSdkUtils.d(TAG, "saveClientLog " + json);
        if (!TextUtils.isEmpty(url)) {
            // Runs only when JF_CLIENT_LOG_URL is set on this channel or on the main channel;
            // otherwise the json is only written to the debug log.
            HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_COMMON).post(url, json, true, null);
        }
    }

    public int DRPF(String json) {
        UniSdkUtils.d(TAG, "DRPF " + json);
        // Always returns 0 and only logs.
        return 0;
    }

    // ---- listeners and results back to the game ----

    public void setLoginListener(OnLoginDoneListener listener, int handlerType) {
        sLoginListener = listener;
        sLoginHandlerType = handlerType;
    }

    public void setLogoutListener(OnLogoutDoneListener listener, int handlerType) {
        sLogoutListener = listener;
        sLogoutHandlerType = handlerType;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener, int handlerType) {
        sExtendFuncListener = listener;
        sExtendFuncHandlerType = handlerType;
    }

    public void setQueryFriendListener(OnQueryFriendListener listener, int handlerType) {
        sFriendListener = listener;
        sFriendHandlerType = handlerType;
    }

    public void setOrderListener(OnOrderCheckListener listener, int handlerType) {
        sOrderListener = listener;
        sOrderHandlerType = handlerType;
    }

    public void setShareListener(OnShareListener listener, int handlerType) {
        sShareListener = listener;
        sShareHandlerType = handlerType;
    }

    /** handlerType 1: on the main thread; otherwise on the calling thread */
    private static void dispatch(int handlerType, Runnable task) {
        // With handlerType 1 and a caller off the main thread, the task is posted and runs later.
        // When already on the main thread, or for any other handlerType, it runs inline before
        // dispatch returns.
        if (handlerType == 1 && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            task.run();
        }
    }

    public void loginDone(final int code) {
        UniSdkUtils.i(TAG, getChannel() + " loginDone " + code);
        // Code 0 counts as success: every channel of the main gets gameLoginSuccess before the
        // game's listener runs. The instanceof test is false while getInst() is null, so nothing
        // is called before SdkMgr.init.
        if (code == 0 && SdkMgr.getInst() instanceof SdkBase) {
            for (SdkBase sdk : ((SdkBase) SdkMgr.getInst()).allChannels()) {
                sdk.gameLoginSuccess();
            }
        }
        // The listener is copied into a local first, so a posted task calls the listener that was
        // set when the result arrived, even if a setter runs in between.
        final OnLoginDoneListener listener = sLoginListener;
        if (listener != null) {
            dispatch(sLoginHandlerType, () -> listener.loginDone(code));
        }
    }

    public void extendFuncCall(final String json) {
        UniSdkUtils.i(TAG, "extendFuncCall " + json);
        final OnExtendFuncListener listener = sExtendFuncListener;
        if (listener != null) {
            dispatch(sExtendFuncHandlerType, () -> listener.onExtendFuncCall(json));
        }
    }

    public void logoutDone(final int code) {
        UniSdkUtils.i(TAG, getChannel() + " logoutDone " + code);
        final OnLogoutDoneListener listener = sLogoutListener;
        if (listener != null) {
            dispatch(sLogoutHandlerType, () -> listener.logoutDone(code));
        }
    }

    /**
     * Lets the four friend results share one listener lookup and one dispatch; each result only
     * names the listener method to call.
     */
    private interface FriendAnswer {
        void to(OnQueryFriendListener listener);
    }

    private static void answerFriends(final FriendAnswer answer) {
        final OnQueryFriendListener listener = sFriendListener;
        if (listener != null) {
            dispatch(sFriendHandlerType, () -> answer.to(listener));
        }
    }

    public void queryFriendListFinished(final List<AccountInfo> friends) {
        answerFriends(l -> l.onQueryFriendListFinished(friends));
    }

    public void queryFriendListInGameFinished(final List<AccountInfo> friends) {
        answerFriends(l -> l.onQueryFriendListInGameFinished(friends));
    }

    public void queryAvailablesInviteesFinished(final List<AccountInfo> invitees) {
        answerFriends(l -> l.onQueryAvailablesInviteesFinished(invitees));
    }

    public void queryMyAccountFinished(final AccountInfo me) {
        answerFriends(l -> l.onQueryMyAccountFinished(me));
    }

    public void checkOrderDone(final OrderInfo orderInfo) {
        UniSdkUtils.i(TAG, "checkOrderDone " + orderInfo);
        final OnOrderCheckListener listener = sOrderListener;
        if (listener != null) {
            dispatch(sOrderHandlerType, () -> listener.orderCheckDone(orderInfo));
        }
    }

    /** The store's product details a pay channel was asked for */
    public void querySkuDetailsDone(List<SkuDetailsInfo> skuDetails) {
        // Only logs; no listener gets the details.
        UniSdkUtils.i(TAG, "querySkuDetailsDone " + skuDetails);
    }

    public void shareFinished(final boolean success) {
        UniSdkUtils.i(TAG, "shareFinished " + success);
        final OnShareListener listener = sShareListener;
        if (listener != null) {
            dispatch(sShareHandlerType, () -> listener.onShareFinished(success));
        }
    }
}
