/*
 * Routes client logging through one lazily created shared agent that needs a handle from init and
 * the default MCountAgent before it records anything. Until init runs, the getters return
 * fallbacks (an empty JSONObject, the given default, an empty string or null) and every logging
 * call is dropped as disabled. The page, click and api save methods each build an event name of
 * the form appKey-type-detail and a message map. They merge the caller's options, serialize the
 * result to JSON and pass it to saveClientLog. saveClientLog checks isDisabled and then forwards
 * to MCountAgent, while logMCountEvent sends raw attributes to MCountAgent.logEvent.
 */
package com.netease.mcount;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.clientlog.ClientLogConfig;
import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mcount.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClientLogAgent {

    /**
     * Set by the first init call and never cleared, which makes init one-shot.
     */
    private boolean initialized;
    /**
     * Stays null until init; each delegating method checks for null and falls back.
     */
    private ClientLogHandle clientLogHandle;
    /**
     * Local switch set through setDisabled; isDisabled combines it with the handle's and
     * MCountAgent's state.
     */
    private boolean disabled;

    /**
     * Volatile so the double-checked locking in getInst publishes a fully built instance.
     */
    private static volatile ClientLogAgent instance;

    private ClientLogAgent() {

    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static ClientLogAgent getInst() {
        if (instance == null) {
            synchronized (ClientLogAgent.class) {
                if (instance == null) {
                    instance = new ClientLogAgent();
                }
            }
        }
        return instance;
    }

    JSONObject wrapDefaultLogInfo() {
        return wrapLogInfo(null);
    }

    /**
     * Before init this returns a fresh empty JSONObject rather than null.
     */
    JSONObject wrapLogInfo(String logName) {
        if (clientLogHandle == null) {
            return new JSONObject();
        }
        return clientLogHandle.wrapClientLogInfo(logName);
    }

    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    /**
     * Before init the default comes back unchanged, so the one-argument overload yields "".
     */
    public String getPropStr(String key, String defValue) {
        if (clientLogHandle == null) {
            return defValue;
        }
        return clientLogHandle.getPropStr(key, defValue);
    }

    public String getTransId() {
        if (clientLogHandle == null) {
            return "";
        }
        return clientLogHandle.getTransId();
    }

    /**
     * Unlike getTransId, which gives "" before init, this gives null, so callers must check for
     * null.
     */
    public String getUniTransactionId() {
        if (clientLogHandle == null) {
            return null;
        }
        return clientLogHandle.getUniTransactionId();
    }

    /**
     * Only the first call has any effect; a later handle is ignored. Passing null still sets
     * initialized, which leaves the agent disabled for good.
     */
    public void init(ClientLogHandle handle) {
        if (initialized) {
            return;
        }
        initialized = true;
        clientLogHandle = handle;
    }

    /**
     * The checks run in order and stop at the first true one: missing handle, no default
     * MCountAgent, that agent disabled, the local flag, and last the handle's own enabled state.
     */
    public boolean isDisabled() {
        if (null == clientLogHandle) {
            return true;
        }

        final MCountAgent inst = MCountAgent.findDefaultInstance();
        if (null == inst) {
            return true;
        }

        if (inst.isDisabled()) {
            return true;
        }

        if (disabled) {
            return true;
        }

        return !clientLogHandle.isEnabled();
    }

    /**
     * Sends the attribute map to MCountAgent.logEvent as it is, without the JSON event wrapping
     * the save methods use.
     */
    public void logMCountEvent(Context context, String eventId, HashMap<String, Object> attributes) {
        if (isDisabled()) {
            CommonUtil.logMessage("logMCountEvent: ClientLog is disabled !!!");
            return;
        }
        CommonUtil.logMessage("logMCountEvent: " + eventId + " " + attributes);
        MCountAgent inst = MCountAgent.findDefaultInstance();
        if (null == inst) {
            return;
        }
        inst.logEvent(context, eventId, attributes);
    }

    public void logPageSwitch(Context context, String pageName) {
        // An empty page name is dropped silently here, whereas savePageSwitch logs a message.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("page_name", pageName);
        logMCountEvent(context, "page", attributes);
    }

    public void logViewClickedEvent(Context context, String pageName, String clickName) {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(clickName)) {
            return;
        }

        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("page_name", pageName);
        attributes.put("button_name", clickName);
        logMCountEvent(context, "click", attributes);
    }

    public void saveClientLog(Context context, String msg) {
        saveClientLog(context, msg, true);
    }

    /**
     * The flag is passed straight to MCountAgent; the two-argument overload always passes true.
     */
    public void saveClientLog(Context context, String msg, boolean isServerReached) {
        if (isDisabled()) {
            CommonUtil.logMessage("saveClientLog: ClientLog is disabled !!!");
            return;
        }
        CommonUtil.logMessage("saveClientLog: " + msg);
        MCountAgent inst = MCountAgent.findDefaultInstance();
        if (null == inst) {
            return;
        }
        inst.saveClientLog(context, msg, isServerReached);
    }

    public void saveClientLog(Context context, Map<String, Object> msgMap) {
        // Converts the map with the JSONObject constructor and sends the string through the
        // overload that passes true.
        JSONObject msgJson = new JSONObject(msgMap);
        saveClientLog(context, msgJson.toString());
    }

    public void savePageSwitch(Context context, String appKey, String pageName) {
        savePageSwitch(context, appKey, pageName, null);
    }

    public void savePageSwitch(Context context, String appKey, String pageName, Map<String, Object> opts) {
        if (TextUtils.isEmpty(pageName)) {
            CommonUtil.logMessage("savePageSwitch: pageName is empty!!!");
            return;
        }

        // For example, appKey "a" and pageName "home" give "a-page-home"; a null appKey is
        // formatted as "null".
        String event = String.format("%s-%s-%s", appKey, "page", pageName);
        HashMap<String, Object> msgMap = new HashMap<>();
        msgMap.put("page_name", pageName);

        JSONObject msgJson = CommonUtil.buildEventJson(event, "page", msgMap);
        // The four-argument overload passes null for opts here.
        CommonUtil.putOptAll(msgJson, opts);

        saveClientLog(context, msgJson.toString());
    }

    public void saveServerApi(Context context, String appKey, String step, Object[] params, Map<String, Object> opts) {
        if (TextUtils.isEmpty(step)) {
            CommonUtil.logMessage("saveServerApi: url is empty!!!");
            return;
        }
        // For a step ending in "/login" the api is "login", so the default event is "a-api-login".
        String api = CommonUtil.getUriLastSegment(step);
        if (TextUtils.isEmpty(api)) {
            CommonUtil.logMessage("saveServerApi: api is empty!!!");
            return;
        }
        // A null or odd-length array, such as three entries, ends the call with no log message.
        if (null == params || (params.length) % 2 != 0) {
            return;
        }

        Map<String, Object> paramMap = CommonUtil.toMap(params);

        String event;
        if (null != opts && opts.containsKey("step")) {
            // An opts entry "step" overrides the built event name; String.valueOf turns a null
            // value into "null".
            event = String.valueOf(opts.get("step"));
        } else {
            event = String.format("%s-%s-%s", appKey, "api", api);
        }

        HashMap<String, Object> msgMap = new HashMap<>();
        msgMap.put("url", step);
        // "url" is put first, so a param keyed "url" replaces the step value.
        msgMap.putAll(paramMap);

        JSONObject msgJson = CommonUtil.buildEventJson(event, "api", msgMap);
        CommonUtil.putOptAll(msgJson, opts);

        saveClientLog(context, msgJson.toString());
    }

    public void saveViewClickedEvent(Context context, String appKey, String pageName, String clickName) {
        saveViewClickedEvent(context, appKey, pageName, clickName, null);
    }

    public void saveViewClickedEvent(Context context, String appKey, String pageName, String clickName, Map<String, Object> opts) {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(clickName)) {
            CommonUtil.logMessage("saveViewClickedEvent: pageName or clickName is empty!!!");
            return;
        }

        // The event name uses the page and not the click, for example "a-click-home"; the button
        // name goes only into the message map.
        String event = String.format("%s-%s-%s", appKey, "click", pageName);
        HashMap<String, Object> msgMap = new HashMap<>();
        msgMap.put("page_name", pageName);
        msgMap.put("button_name", clickName);

        JSONObject msgJson = CommonUtil.buildEventJson(event, "click", msgMap);
        CommonUtil.putOptAll(msgJson, opts);

        saveClientLog(context, msgJson.toString());
    }

    public void setClientLogUrl(String url) {
        CommonUtil.logMessage("setClientLogUrl: " + url);
        // Writes to the config singleton whatever the init or disabled state.
        ClientLogConfig.getInstance().setUrl(url);
    }

    public void setDisabled(boolean disabled) {
        // Neither volatile nor synchronized. Clearing it does not enable logging if another check
        // in isDisabled still fails.
        this.disabled = disabled;
    }

    public void startUniTransaction() {
        // Does nothing before init.
        if (clientLogHandle == null) {
            return;
        }
        clientLogHandle.startUniTransaction();
    }
}
