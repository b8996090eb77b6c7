/*
 * Wraps a process-wide MCount agent for this SDK's analytics. init2 must run once with the keys
 * and a context; logEvent2 drops events until then, and helpers such as trackLogout go through it
 * using the context stored at init. Each event is logged inside a transaction that is started on
 * demand when none is current, or restarted by trackApiEntryAndRestart. A basicInfo map of
 * version, game id, udid and optional user id is kept here and sent whole to the agent on each
 * change.
 */
package com.netease.mpay.oversea;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.netease.mcount.MCountAgent;
import com.netease.mcount.MCountKeyData;
import com.netease.mpay.oversea.trackers.TrackerConsts;

import java.util.HashMap;

import org.json.JSONObject;

public class AnalyticsTracker {

    /**
     * Lazily created by getInstance; the helpers below call back into it rather than using this
     * directly.
     */
    private static AnalyticsTracker sInstance;

    /**
     * Local copy of the agent's basic event info; setBasicInfo, putBasicInfo and removeBasicInfo
     * each send the whole map after changing it.
     */
    private final HashMap<String ,Object> basicInfo = new HashMap<String, Object>();
    private String appKey;
    private String secretKey;

    /**
     * Set by the first init2 call; later init2 calls are ignored, and logEvent2 and
     * getTransactionId do nothing until it is set.
     */
    private boolean initialized = false;
    private Context context;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static AnalyticsTracker getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new AnalyticsTracker();
        return sInstance;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Looks the agent up by the key pair on every call; a null appKey is replaced before the
     * lookup.
     */
    private MCountAgent getAgent() {
        if (appKey == null) {
            appKey = "";
        }
        return MCountAgent.getInstance(appKey, secretKey);
    }

    /**
     * Only the first call takes effect. The key pair is stored before any getAgent call, so every
     * agent call below uses the keys passed here.
     */
    public void init2(Context context , String appKey, String secretKey, String appUniqueId, String gameId) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.context =context;

        this.appKey = appKey;
        this.secretKey = secretKey;
        getAgent().setAppUniqueId(appUniqueId);
        getAgent().setSubAppKey(gameId);
        getAgent().setDebugMode(false);

        getAgent().markMainInst();
        getAgent().setMapFileEncryptInDebug(true);

        new MCountKeyData(this.appKey , this.secretKey,
                TrackerConsts.TRACKER_URL,TrackerConsts.TRACKER_URL);

        // The agent is started with the stored context and the named config file after its ids and
        // flags are set.
        getAgent().init(context,0,"mcount_mpay_oversea.json");
    }

    /**
     * The String parameter is a label put under "type", not an Android context; the event uses the
     * context stored by init2.
     */
    public void trackApiEntry(String context) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", context);
        AnalyticsTracker.getInstance().logEvent2(this.context, "api_entry", params);
    }

    public void trackLoginStart() {
        AnalyticsTracker.getInstance().logEvent2(this.context, "login_start", null);
    }
    /**
     * Walks the context chain. An MpayActivity supplies its tracking page name for a click event.
     * A ContextWrapper is unwrapped to its base context and tried again. Anything else, including
     * null, is only logged.
     */
    public void logViewClicked(Context v, String trackingName) {

        if (v instanceof MpayActivity) {
            MpayActivity mpayActivity = (MpayActivity) v;
            String pageName = mpayActivity.getTrackName(v);
            trackButtonClick(v, pageName, trackingName);

        }else if (v instanceof ContextWrapper) {
            ContextWrapper context  = (ContextWrapper) v;
            logViewClicked(context.getBaseContext(),trackingName);
        }else {
            String msg = "logViewClickedEvent: "+  ((v == null) ? "context is null" : (v.getClass().getSimpleName() + " is not MpayActivity"));
            Logger3.logIfEnabled(msg);
        }
    }

    // 重新创建事务
    public void trackApiEntryAndRestart(String context) {
        // The old transaction id is cleared and a new transaction started, so this api_entry event
        // opens a fresh transaction.
        AnalyticsTracker.getInstance().restartTransaction(this.context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", context);
        AnalyticsTracker.getInstance().logEvent2(this.context, "api_entry", params);

    }

    public void trackLogout(String reason) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("logout_type", reason);
        AnalyticsTracker.getInstance().logEvent2(this.context, "logout", params);
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns null before init2, which also makes logEvent2 return early.
     */
    public String getTransactionId() {
        if (initialized == false) {
            return null;
        }
        return getAgent().getCurrentTransactionId();
    }

    /**
     * Clears the map first, so a user id set earlier is dropped until setUserId runs again.
     */
    public void setBasicInfo(String gameVersion,
                             String innerId,
                             String udid) {



        basicInfo.clear();
        basicInfo.put("app_ver", gameVersion);
        basicInfo.put("game_id", innerId);
        basicInfo.put("udid", udid);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    public void trackSuccess(String context, LoginType loginType) {
        trackThirdApp(context, loginType, "success", null, null, null);
    }
    public void trackFail(String context, LoginType loginType, Integer nativeCode, String nativeErrorMsg) {
        trackThirdApp(context, loginType, "fail", nativeCode, nativeErrorMsg, null);
    }


    /**
     * startTime must come from SystemClock.elapsedRealtime like the end time; for example, start
     * 1000 and end 1250 give response_time 250 ms, and http_dns is always false.
     */
    public void trackServerApi(String url,long startTime,int status) {
        long endTime = SystemClock.elapsedRealtime();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        params.put("response_time", endTime - startTime);
        params.put("status", status);
        params.put("http_dns",Boolean.FALSE);
        AnalyticsTracker.getInstance().logEvent2(this.context, "server_api", params);
    }

    private void putBasicInfo(String key, Object val) {
        basicInfo.put(key, val);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    private void removeBasicInfo(String key) {
        basicInfo.remove(key);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    /**
     * Empty or null page names are ignored; this logs through the agent directly, without the init
     * or transaction checks of logEvent2.
     */
    public void trackPageSwitch(Context context, String page) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        getAgent().logPageSwitch(context, page);
    }

    /**
     * Both names must be non-empty; like trackPageSwitch, this skips logEvent2's checks.
     */
    public void trackButtonClick(Context context, String page, String button) {
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(button)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page_name", page);
        params.put("button_name", button);
        getAgent().logEvent(context, "click", params);
    }

    public void trackViewClicked2(View view, String s) {
        getAgent().trackViewClicked(view,s);
    }


    /**
     * A non-null uid is added to the basic info; null removes the entry instead.
     */
    public synchronized void setUserId(String uid) {

        if (uid != null) {
            putBasicInfo("user_id", uid);
        } else {
            removeBasicInfo("user_id");
        }
    }

    public void updateAppUniqueId(String uid) {
        getAgent().setAppUniqueId(uid);
    }

    public void logEvent2(Context context,String event, HashMap<String, Object> params) {
        if (initialized == false) {
            return;
        }

        // A transaction is started lazily the first time an event is logged without one.
        if (getTransactionId() == null) {
            getAgent().startTransaction(context);
        }

        getAgent().logEvent(context, event, params);

    }

    private void restartTransaction(Context context) {
        getAgent().clearCurrentTransactionId();
        getAgent().startTransaction(context);
    }

    public void hookDialogViews(Dialog dialog) {
        getAgent().hookDialogViewsClicked(dialog, null); // hook OnClickListener
    }

    /**
     * QUICK_LOGIN and MORE have fixed names; any other type is named by its numeric code, so a
     * code of 5 would give "5".
     */
    public static String getScenarioName(LoginType type) {
        switch (type) {

            case QUICK_LOGIN:
                return "quick_login";
            case MORE:
                return "more";
            default:
                return String.valueOf(type.getCode());
        }
    }

    public static final class TrackerTags {
        public static final String QUICK_LOGIN_TAG = getScenarioName(LoginType.QUICK_LOGIN);
    }

    /**
     * The account count comes from the policy on every call; login_type is added only when a
     * platform is given.
     */
    public void trackLoginFinish(Integer platform, String errorCode) {
        int account_num= SdkContext.getPolicy().getAccountNum();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("result", errorCode);

        if (platform != null) {
            params.put("login_type", String.valueOf(platform));
        }
        params.put("account_num",account_num);

        AnalyticsTracker.getInstance().logEvent2(this.context, "login_finish", params);
    }

    public void trackScene(String scene,LoginType loginType) {
        trackThirdApp(scene, loginType, null, null,null,null);
    }

    public void trackErrorResult(String scene,LoginType loginType, Integer nativeCode, String nativeErrorMsg) {
        trackThirdApp(scene, loginType, "error",  nativeCode,  nativeErrorMsg,null);
    }

    /**
     * A null type, or any of TOKEN, QUICK_LOGIN, MORE and INHERIT, is not logged; the other fields
     * may be null and are stored as given.
     */
    public void trackThirdApp(String scene,LoginType loginType, String result, Integer nativeCode, String nativeErrorMsg, String extraData) {
        if ((loginType != null) && (loginType != LoginType.TOKEN) && (loginType != LoginType.QUICK_LOGIN) && (loginType != LoginType.MORE)&&(loginType != LoginType.INHERIT)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("app", Integer.toString(loginType.getCode()));
            params.put("scene", scene);
            params.put("result", result);
            params.put("error_code", nativeCode);
            params.put("error_msg", nativeErrorMsg);
            params.put("extradata", extraData);

            logEvent2(this.context, "third_app", params);
        }
    }

    /**
     * Packs the LINE_GAME token, user key, event, message (null becomes empty) and code into a
     * JSON string, then logs it as the desc of an app_log_info event tagged "linegame".
     */
    public void trackLineGame(String lineUserKey,String lineToken,String  lineEvent ,int lineCode,String lineMsg) {
        LoginType loginType = LoginType.LINE_GAME;
        final String Tag = "linegame";
        String lineTokenKey = "line_token";
        String lineUserkey = "line_userkey";
        String lineEventKey = "line_event";
        String lineMsgKey = "line_msg";
        String lineCodeKey = "line_code";
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put(lineTokenKey,lineToken);
            jsonObject.put(lineUserkey,lineUserKey);
            jsonObject.put(lineEventKey,lineEvent);
            lineMsg = TextUtils.isEmpty(lineMsg) ? "" : lineMsg;
            jsonObject.put(lineMsgKey,lineMsg);
            jsonObject.put(lineCodeKey,lineCode);
        }catch (Exception e){

        }
        trackAppLog(loginType,Tag,jsonObject.toString());
    }

    /**
     * Uses the same login-type filter as trackThirdApp.
     */
    public void trackAppLog(LoginType loginType, String tag, String desc) {
        if ((loginType != null) && (loginType != LoginType.TOKEN) && (loginType != LoginType.QUICK_LOGIN) && (loginType != LoginType.MORE)&&(loginType != LoginType.INHERIT)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("app", Integer.toString(loginType.getCode()));
            params.put("tag", tag);
            params.put("desc", desc);
            logEvent2(this.context, "app_log_info", params);
        }
    }


}
