/*
 * Analytics agent with one instance per appKey/appSecret pair. init stores the context, queues a
 * remote config fetch and an asset event reload on a single-thread executor, and hooks activity
 * lifecycles for click tracking. Each logging call first checks that init has run, then the loaded
 * config's enabled flag and its exclusion rules. It then builds an EventRecord from either a
 * segmentation map or a client-log JSON object, adding device fields and any active transaction
 * id. On the executor it saves the record through LogUploader and starts the UploadScheduler while
 * logs are queued. Transaction calls nest through a depth counter and share one id until the depth
 * returns to zero.
 */
package com.netease.mcount;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.event.EventRecord;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.DeviceInfo2;
import com.netease.mcount.http.HttpFacade;
import com.netease.mcount.listener.ActivityLifecycleTracker;
import com.netease.mcount.listener.ClickTracker;
import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.listener.ViewTracker;
import com.netease.mcount.prefs.SdkPrefs;
import com.netease.mcount.request.RequestException;
import com.netease.mcount.request.api.ConfigRequest;
import com.netease.mcount.upload.AssetEventLoader;
import com.netease.mcount.upload.ConfigHolder;
import com.netease.mcount.upload.LogUploader;
import com.netease.mcount.upload.TrackerHelperManager;
import com.netease.mcount.upload.UploadConfig;
import com.netease.mcount.upload.UploadScheduler;
import com.netease.ntunisdk.core.logs.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MCountAgent {

    /**
     * One worker thread, so the config fetch, the asset reload and every save-and-flush run one at
     * a time in submit order. Events logged after init are therefore saved only after the config
     * fetch queued by init has finished.
     */
    private final ExecutorService executor;
    
    /**
     * Obtained from ConfigHolder.getInstance for this key pair. MCountKeyData uses the same lookup
     * to set file paths.
     */
    private final ConfigHolder config;
    
    private final String appKey;
    private final String appSecret;

    private Context appContext;
    private boolean initialized;

    /**
     * Written only inside synchronized methods, but read without a lock by createEvent, so it is
     * volatile.
     */
    private volatile String transactionId;
    /**
     * Counts nested startTransaction calls. endTransaction clears the id when the count reaches
     * zero or below.
     */
    private volatile int transactionDepth = 0;
    /**
     * Merged into every "mcount" event last, so its keys override both the segmentation and
     * transaction_id.
     */
    private volatile Map<String, Object> basicEventInfo;

    /**
     * Created once by initActivityTracking. It stays null when init received a context that is
     * neither an Application nor an Activity, and then the track* methods do nothing.
     */
    private ClickTracker clickTracker;
    /**
     * External click listener. Clicks reach it only while config.encrypted is true.
     */
    private ViewClickListener viewClickListener;

    /**
     * Set by markMainInst and checked first by findDefaultInstance.
     */
    private static MCountAgent mainInstance;
    /**
     * Keyed by the id CommonUtil.joinWithUnderscore builds from the key pair.
     */
    private static final Map<String, MCountAgent> instances = new ConcurrentHashMap<String, MCountAgent>();

    public static MCountAgent getInstance(String appKey, String appSecret) {
        String id = CommonUtil.joinWithUnderscore(appKey, appSecret);
        // The first check skips the lock once an agent exists. The second check, inside the lock,
        // stops two threads from both constructing one, so each key pair maps to a single agent.
        if (!instances.containsKey(id)) {
            synchronized (instances) {
                if (!instances.containsKey(id)) {
                    MCountAgent agent = new MCountAgent(appKey, appSecret);
                    instances.put(id, agent);
                }
            }
        }
        return instances.get(id);
    }

    /**
     * Returns the marked main agent. Otherwise it returns the first cached agent whose id ends in
     * "mpay" or "oversea", in the map's unspecified iteration order, or null if none matches.
     */
    static MCountAgent findDefaultInstance() {
        if (mainInstance != null) {
            return mainInstance;
        }
        for (String id : instances.keySet()) {
            if (!TextUtils.isEmpty(id) && (id.endsWith("mpay") || id.endsWith("oversea"))) {
                return instances.get(id);
            }
        }
        return null;
    }

    /**
     * 增添埋点配置
     * @param context      应用上下文
     * @param appKey       游戏标识
     * @param appSecret    游戏秘钥
     */
    public static void addMCountConfigure(final Context context, final String appKey, String appSecret, String pathFlag) {
        // Static, so it loads events without needing an agent instance or a prior init call.
        AssetEventLoader.loadEvents(context, appKey, appSecret, pathFlag);
    }

    /**
     * Private constructor, reached only through getInstance, which caches the result.
     */
    private MCountAgent(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        
        this.executor = Executors.newSingleThreadExecutor();
        
        this.config = ConfigHolder.getInstance(appKey, this.appSecret);
    }
    
    private void initActivityTracking(Context ctx) {
        // A non-null tracker means tracking was already set up, so repeated calls do not register
        // a second set of lifecycle callbacks.
        if (clickTracker != null) {
            return;
        }

        Application app = null;
        if (ctx instanceof Application) {
            app = (Application) ctx;
        } else if (ctx instanceof Activity) {
            app = ((Activity) ctx).getApplication();
        }

        if (app != null) {
            // Clicks are logged with the context passed to init, not with the context of the
            // clicked view.
            final Context context = ctx;
            clickTracker = new ClickTracker(appKey, appSecret);
            clickTracker.setViewClickListener(new ViewClickListener() {
                @Override
                public void onViewClicked(String pageName, String buttonName,
                                          Map<String, Object> extras) {
                    CommonUtil.logDebugTagged(appKey, appSecret, "onViewClicked: "
                                + pageName + " " + buttonName + " " + extras);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("page_name", pageName);
                    map.put("button_name", buttonName);
                    if (extras != null) {
                        // Extras are added after page_name and button_name, so an extra with
                        // either of those keys overrides it.
                        map.putAll(extras);
                    }

                    // Goes through the same init, enabled and exclusion checks as any public
                    // logEvent call.
                    logEvent(context, "click", map);

                    // Turning encryption off drops the external listener on the next click, so it
                    // stops receiving clicks even if encryption is later turned back on.
                    if (!config.encrypted) {
                        viewClickListener = null;
                    } else if (viewClickListener != null) {
                        viewClickListener.onViewClicked(pageName, buttonName, extras);
                    }
                }
            });

            // The lifecycle tracker receives the shared clickTracker, so activity events and click
            // logging work on the same object.
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(appKey, appSecret, clickTracker));
        }
    }

    private void dispatchEvent(final Context context, final String source, final JSONObject clientLog,
                               final String eventKey, final HashMap<String, Object> eventNetMap) {
        // An event whose clientLog has no "step" is dropped here, because isStepExcluded treats an
        // empty step as excluded.
        String step = clientLog.optString("step");
        if (isStepExcluded(context, step)) {
            CommonUtil.logDebugTagged(appKey, appSecret, String.format("logEventImpl step '%s' is excluded", step));
            return;
        }

        EventRecord eventRecord;
        eventRecord = buildEvent(context, source, clientLog, eventKey, eventNetMap);

        CommonUtil.logDebugTagged(appKey, appSecret, String.format("logEventImpl %s, step = %s, eventKey = %s", TextUtils.isEmpty(source) ? "clientlog" : "mcount", step, eventRecord.getKey()));
        CommonUtil.logDebugTagged(appKey, appSecret, "eventKey = " + eventRecord.getKey()
                    + ", segmentation = " + eventRecord.getSegmentation()
                    + "\n, step = " + step 
                    + ", clientLogHeader = " + eventRecord.getRawInfo());

        // Copied to a final local so the anonymous Runnable can capture it.
        final EventRecord eventRecordTemp = eventRecord;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Saving before flushing lets flushPendingLogs see the new record when it checks
                // whether the queue is empty.
                LogUploader.saveLog(context, appKey, appSecret, eventRecordTemp);
                flushPendingLogs(context);
            }
        };
        executor.submit(task);
    }

    private EventRecord createEvent(HashMap<String, Object> eventNetMap, String eventKey) {
        // Copies the caller's map so the caller's segmentation is never modified. A null map gives
        // an event with only the added fields.
        HashMap<String, Object> eventNetMapLocal = new HashMap<String, Object>();
        if (eventNetMap != null) {
            eventNetMapLocal.putAll(eventNetMap);
        }

        // Added after the segmentation, so an active transaction id replaces any caller-supplied
        // transaction_id.
        if (transactionId != null) {
            eventNetMapLocal.put("transaction_id", transactionId);
        }
        if (basicEventInfo != null) {
            eventNetMapLocal.putAll(basicEventInfo);
        }

        EventRecord e = new EventRecord(eventKey, eventNetMapLocal);
        return e;
    }

    private EventRecord createEventFromJson(JSONObject clientLog, String eventKey) {
        // Stays null unless raw_info carries a "key", so a plain client log yields an event
        // without segmentation.
        JSONObject seg = null;

        if (clientLog.has("raw_info")) {
            JSONObject rawInfo;
            try {
                Object rawInfoObject = clientLog.get("raw_info");
                if (rawInfoObject instanceof JSONObject) {
                    rawInfo = (JSONObject) rawInfoObject;
                } else if (rawInfoObject instanceof String) {
                    // A string raw_info is parsed and written back, so clientLog holds the JSON
                    // object that key and segmentation are then removed from.
                    rawInfo = new JSONObject((String) rawInfoObject);
                    clientLog.put("raw_info", rawInfo);
                } else {
                    rawInfo = null;
                    CommonUtil.logMessage("rawInfo is not a JSONObject or String, illegal argument.");
                }

                // Example: raw_info {"key":"k","segmentation":{"a":1},"x":2} gives event key "k",
                // segmentation {"a":1} and raw_info {"x":2}. If "segmentation" is missing,
                // getJSONObject throws after the key has already been taken. The catch then leaves
                // seg null and "key" still in raw_info.
                if (rawInfo != null && rawInfo.has("key")) {
                    eventKey = rawInfo.getString("key");
                    seg = rawInfo.getJSONObject("segmentation");
                    rawInfo.remove("key");
                    rawInfo.remove("segmentation");
                }

            } catch (JSONException e) {
                CommonUtil.logThrowable(e);
            }
        }

        EventRecord e = new EventRecord(eventKey, seg);
        return e;
    }

    /**
     * 构建提交的游戏事件\n
     * 添加 ts、source、install_time、net、vpn、carrier、gv 等信息
     * @param context 应用上下文
     * @param source 游戏来源 来自 mcount 的标签为 "mcount"，来自 ClientLog 的标签为 ""
     * @param clientLog ClientLog 提交的事件
     * @param eventKey 事件名
     * @param eventNetMap 事件参数
     * @return 游戏事件
     */
    private EventRecord buildEvent(Context context, String source, JSONObject clientLog, String eventKey, HashMap<String, Object> eventNetMap) {
        EventRecord eventRecord;
        // Only "mcount" takes the map path. saveClientLog passes "", so its events are built from
        // the JSON.
        if ("mcount".equals(source)) {
            eventRecord = createEvent(eventNetMap, eventKey);
        }else {
            eventRecord = createEventFromJson(clientLog, eventKey);
        }

        long installTime = DeviceInfo2.getInstallTime(context);
        eventRecord.setInstallTime(installTime);

        String networkType = DeviceInfo2.getNetworkTypeCode(context);
        eventRecord.setNetworkType(networkType);

        String usingVpn = DeviceInfo2.getVpnStatus(context);
        eventRecord.setVpn(usingVpn);

        String carrier = DeviceInfo2.getCarrier(context);
        eventRecord.setCarrier(carrier);

        // These puts change the caller's clientLog object itself, and that same object is then
        // attached as raw info.
        try {
            clientLog.put("ts", eventRecord.getTimestamp());
            clientLog.put("source", source);
            clientLog.put("gv", DeviceInfo2.getAppVersionCode(context));

            // A uni_transaction_id already in the client log is kept. putOpt writes nothing when
            // the agent returns null.
            if (!clientLog.has("uni_transaction_id")) {
                clientLog.putOpt("uni_transaction_id", ClientLogAgent.getInst().getUniTransactionId());
            }
        } catch (JSONException e) {
            CommonUtil.logThrowable(e);
        }

        eventRecord.setRawInfo(clientLog);

        return eventRecord;
    }

    private void hookViewLayout(final View view) {
        // The listener is never removed, so hookViews runs on every global layout pass and also
        // picks up views added after the first layout.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTracker t = ViewTracker.getInstance();
                t.hookViews(appKey, appSecret, view);
            }
        };
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(layoutListener);
    }

    private static void putStep(String key, HashMap<String, Object> segmentation,
                                JSONObject clientLog) {
        // Without a channel no step is written. If clientLog has no step from elsewhere,
        // dispatchEvent later drops the event.
        if (!clientLog.has("channel")) {
            return;
        }

        try {
            String channel = clientLog.getString("channel");
            // Example: channel "app", key "page" and page_name "Home" give step "app-page-Home".
            // Without page_name the step is "app-page".
            String step = String.format("%s-%s", channel, key);

            if (segmentation != null && segmentation.containsKey("page_name")) {
                step = String.format("%s-%s", step, segmentation.get("page_name"));
            }

            clientLog.put("step", step);
        } catch (JSONException e) {
            CommonUtil.logThrowable(e);
        }
    }

    private boolean isLevelEnabled(Context context, LogLevel level) {
        // Stays DISABLED when the configured name is not a LogLevel constant, which blocks ERROR,
        // WARNING, INFO and FATAL.
        LogLevel enabledLevel = LogLevel.DISABLED;
        try {
            enabledLevel = LogLevel.valueOf(config.loadConfig(context).logLevel);
        } catch (IllegalArgumentException e) {
            CommonUtil.logThrowable(e);
        }

        // Example: configured WARNING (ordinal 3) lets FATAL (1) and ERROR (2) through but blocks
        // INFO (4).
        return enabledLevel.ordinal() >= level.ordinal();
    }

    private boolean isEventExcluded(Context context, String eventKey) {
        // An empty key counts as excluded, so logEvent ignores it.
        if (TextUtils.isEmpty(eventKey)) {
            return true;
        }

        List<String> list = config.loadConfig(context).excludeKeys;

        // 检查是否在排除的事件里面
        if (list == null || !list.contains(eventKey)) {
            return false;
        }

        return true;
    }

    private boolean isStepExcluded(Context context, String step) {
        if (TextUtils.isEmpty(step)) {
            return true;
        }

        String excludeStepPattern = config.loadConfig(context).excludeStepPattern;
        // An empty pattern excludes nothing. Otherwise Pattern.matches must match the whole step,
        // not just part of it.
        if (TextUtils.isEmpty(excludeStepPattern)) {
            return false;
        } else {
            return Pattern.matches(excludeStepPattern, step);
        }
    }

    private void requestConfig(final Context context) {
        // Resets the offset synchronously, so the sync time follows the device clock until the
        // server answers.
        setTimeOffsetSec(0);

        executor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    UploadConfig uploadConfig = new ConfigRequest(context, appKey, appSecret).fetchConfig();

                    // Server timestamp and device clock are both in seconds. Example: server 1000
                    // and device 990 give an offset of +10.
                    long timeOffsetSec = uploadConfig.timestamp - System.currentTimeMillis() / 1000;
                    MCountAgent.this.setTimeOffsetSec(timeOffsetSec);

                    config.saveConfig(context, uploadConfig);

                    SdkPrefs prefs = new SdkPrefs(context, appKey, appSecret);
                    // Restarting the suffix at 0 makes the next transaction id the config's
                    // baseTransactionId followed by 1.
                    prefs.setTransactionIdSuffix(0);
                } catch (RequestException e) {
                    // On failure the previously saved config stays in effect.
                    CommonUtil.logDebugTagged(appKey, appSecret, "failed to get config.\n" + e.getMessage());
                }

                // Runs after success and after failure alike. It drops queued events excluded by
                // the current config, then flushes the rest.
                LogUploader.removeExcludedEvents(context, appKey, appSecret);
                flushPendingLogs(context);
            }
        });
    }

    private boolean checkInitialized() {
        if (initialized) {
            return true;
        }

        CommonUtil.logDebugTagged(appKey, appSecret, "MCount has not been initialized!");

        return false;
    }

    private String generateTransactionId(Context context) {
        SdkPrefs prefs = new SdkPrefs(context, appKey, appSecret);

        // Example: base "abc" and stored suffix 4 give "abc5", and 5 is stored for the next call.
        int suffix = prefs.getTransactionIdSuffix();
        suffix++;

        String baseId = config.loadConfig(context).baseTransactionId;
        String transId = baseId + suffix;

        prefs.setTransactionIdSuffix(suffix);

        return transId;
    }

    private boolean shouldSkipTracking(Context context) {
        if (!checkInitialized()) {
            return true ;
        }

        // Before any config has loaded, events are accepted. isLogDisabled, with its side effect
        // of cancelling uploads, runs only after a config is loaded.
        return isConfigLoaded(context) && isLogDisabled(context);
    }

    private void flushPendingLogs(Context context) {
        // When logging is disabled this also cancels the scheduled upload task, through
        // isLogDisabled.
        if (isLogDisabled(context)) {
            return;
        }

        if (!LogUploader.isQueueEmpty(context, appKey, appSecret)) {
            UploadScheduler sched = UploadScheduler.getInstance(appKey, appSecret);
            sched.startTask(context);
        }
    }

    private boolean isConfigLoaded(Context context) {
        return config.isLoaded(context) ;
    }

    private boolean isLogDisabled(Context context) {
        // Every check that finds logging disabled cancels the scheduler again. Callers therefore
        // stop uploads just by asking.
        boolean disabled = !config.loadConfig(context).enabled;
        if (disabled) {
            UploadScheduler sched = UploadScheduler.getInstance(appKey, appSecret);
            sched.cancelTask(context);
        }

        return disabled;
    }

    /**
     * Synchronized methods are reentrant, so endTransaction can call this while it already holds
     * the lock.
     */
    public synchronized void clearCurrentTransactionId() {
        if (!checkInitialized()) {
            return ;
        }

        transactionId = null;
        transactionDepth = 0;
    }

    /**
     * 结束一层事务, 层数归零时清除事务id
     */
    public synchronized void endTransaction() {
        if (!checkInitialized()) {
            return ;
        }

        // Example: two starts give depth 2 with one id. The first end leaves depth 1 and keeps the
        // id, and the second clears it. An end without a start also clears the id and resets depth
        // to 0.
        transactionDepth --;
        if (transactionDepth <= 0) {
            clearCurrentTransactionId();
        }
    }

    public String getCurrentTransactionId() {
        return transactionId;
    }

    @Deprecated
    public void hookDialogViewsClicked(Dialog hookDialog, String dialogTitle) {
        // A dialog without a window has no decor view to hook.
        if (hookDialog == null || hookDialog.getWindow() == null) {
            return;
        }

        View decorView = hookDialog.getWindow().getDecorView();
        hookViewLayout(decorView);
    }

    /**
     *  hook一个 {@link PopupWindow},当其显示时 监听其上的控件单击事件
     * @param popupWindow popupWindow对象
     */
    public void hookPopupWindowViewsClicked(PopupWindow popupWindow) {
        // A null popup is ignored. Hooking happens on layout, so views are tracked once the popup
        // is shown.
        if (popupWindow != null) {
            hookViewLayout(popupWindow.getContentView());
        }
    }


    public synchronized void init(Context context, int uploadMode, String pathFlag) {
        // The flag is set before any other setup, so a second init call returns without repeating
        // it.
        if (initialized) {
            return;
        }

        initialized = true;

        appContext = context;
        // The agent keeps the application context, not an Activity. Tracking, the config fetch and
        // the asset reload still receive the original context.
        if (context instanceof Activity) {
            appContext = context.getApplicationContext();
        }

        transactionId = null;

        Logger.init(context);
        // Any mode other than 1 becomes 0.
        config.mode = uploadMode == 1 ? uploadMode : 0 ;

        // HTTP setup comes before requestConfig queues the config fetch.
        HttpFacade.init(context, config.getFilePath());
        requestConfig(context);

        // Queued after requestConfig's task on the same single thread, so the reload runs after
        // the config fetch finishes.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                AssetEventLoader.reloadEvents(context, appKey, appSecret, pathFlag);
            }
        });

        initActivityTracking(context);
    }

    public boolean isDisabled() {
        // appContext is set only by init, so the agent reports disabled until init has run.
        if (appContext == null) {
            return true;
        }

        return shouldSkipTracking(appContext);
    }

    public void logError(Context context, String desc) {
        // Level gate first. The description then goes under "desc" in an "app_log_error" event,
        // which passes the same checks as any logEvent.
        if (!isLevelEnabled(context, LogLevel.ERROR)) {
            return;
        }

        HashMap<String, Object> ext = new HashMap<String, Object>();
        ext.put("desc", desc);
        logEvent(context, "app_log_error", ext);
    }

    public void logEvent(Context context, String eventKey) {
        logEvent(context, eventKey, null);
    }

    public void logEvent(final Context context, final String eventKey, final HashMap<String, Object> segmentation) {
        
        // Order matters: the init and enabled check comes before exclusion, and the default log
        // info is wrapped only for accepted keys.
        if (shouldSkipTracking(context)) {
            return;
        }

        if (isEventExcluded(context, eventKey)) {
            return;
        }

        JSONObject clientLog = ClientLogAgent.getInst().wrapDefaultLogInfo();
        putStep(eventKey, segmentation, clientLog);
        dispatchEvent(context, "mcount", clientLog, eventKey, segmentation);
    }

    public void logFatal(Context context, String desc) {
        // Gated on FATAL, the lowest severity ordinal above DISABLED, so it passes under any
        // configured level except DISABLED.
        if (!isLevelEnabled(context, LogLevel.FATAL)) {
            return;
        }

        HashMap<String, Object> ext = new HashMap<String, Object>();
        ext.put("desc", desc);
        logEvent(context, "app_log_fatal", ext);
    }

    public void logInfo(Context context, String desc) {
        // Gated on INFO, the highest ordinal, so it passes only when the configured level is INFO.
        if (!isLevelEnabled(context, LogLevel.INFO)) {
            return;
        }

        HashMap<String, Object> ext = new HashMap<String, Object>();
        ext.put("desc", desc);
        logEvent(context, "app_log_info", ext);
    }

    public void logPageSwitch(Context context, String targetPageName) {
        // Has no level check. Because page_name is set, putStep appends the page name to the step.
        HashMap<String, Object> ext = new HashMap<String, Object>();
        ext.put("page_name", targetPageName);
        logEvent(context, "page", ext);
    }

    public void logWarning(Context context, String desc) {
        // Gated on WARNING, so it passes when the configured level is WARNING or INFO.
        if (!isLevelEnabled(context, LogLevel.WARNING)) {
            return;
        }

        HashMap<String, Object> ext = new HashMap<String, Object>();
        ext.put("desc", desc);
        logEvent(context, "app_log_warning", ext);
    }

    /**
     * 标识当前 MCountAgent 为默认的 MCountAgent
     */
    public void markMainInst() {
        CommonUtil.logDebugTagged(appKey, appSecret, "markMainInst is called! ");
        // Static, so the last agent to call this becomes the default for findDefaultInstance.
        MCountAgent.mainInstance = this;
    }

    public void onStart(Context context) {
    }

    public void onStop(Context context) {

    }

    public void registerActivityTracker(Activity activity, ITrackerHelper trackerHelper) {
        // Does not require init and is not tied to this agent's key pair.
        TrackerHelperManager.getInstance().register(activity, trackerHelper);
    }

    /**
     * 埋点消息提交入口
     * @param context 应用上下文
     * @param extraJson 埋点消息提交数据
     */
    public void saveClientLog(Context context, String extraJson, boolean isMcountData) {
        // Unlike logEvent, client logs are not checked against excludeKeys, only against the step
        // pattern later in dispatchEvent.
        if (shouldSkipTracking(context)) {
            return ;
        }

        JSONObject clientLog;
        if (isMcountData) {
            clientLog = ClientLogAgent.getInst().wrapLogInfo(extraJson);
        } else {
            try {
                clientLog = new JSONObject(extraJson);
            } catch (JSONException e) {
                // Malformed JSON is dropped with only a debug log.
                CommonUtil.logDebugTagged(appKey, appSecret, "saveClientLog ignore: " + e.getMessage());
                return;
            }
        }

        if (!clientLog.has("step")) {
            CommonUtil.logDebugTagged(appKey, appSecret, String.format("UniSDK Event has no 'step' param!!!\nextraJson: %s", extraJson));
            return;
        }

        // Used as the event key unless raw_info supplies its own "key".
        String eventKey = "unisdk_event";
        
        dispatchEvent(context, "", clientLog, eventKey, null);
    }

    /**
     * 上传事件日志
     * @param context 应用上下文
     */
    public void uploadLog(Context context) {
        if (!checkInitialized()) {
            return ;
        }

        if (isLogDisabled(context)) {
            return;
        }
        
        // Runs on this agent's executor, so the upload is ordered after saves already queued.
        LogUploader.uploadLogsAsync(executor, context, appKey, appSecret, config.loadConfig(context).uploadOnlyWifi);
    }

    /**
     * 设置游戏渠道
     * @param appChannel appChannel
     */
    public void setAppChannel(String appChannel) {
        config.cachePath = appChannel;
    }

    /**
     * 设置游戏唯一标识
     * @param appUniqueId appUniqueId
     */
    public void setAppUniqueId(String appUniqueId) {
        config.uploadPath = appUniqueId;
    }

    public synchronized void setBasicEventInfoMap(Map<String, Object> info) {
        if (!checkInitialized()) {
            return ;
        }

        // Stores a copy, so later changes to the caller's map do not affect events. Null clears
        // the info, and a call before init is ignored.
        basicEventInfo = info != null ? new HashMap<String, Object>(info) : null;
    }

    /**
     * 设置调试模式
     * @param encryptEnabled 入参
     */
    public void setDebugMode(boolean encryptEnabled) {
        // The same flag decides whether setViewClickListener keeps a listener and whether clicks
        // are forwarded to it.
        config.encrypted = encryptEnabled;
    }

    /**
     * 设置登录渠道
     * @param channel channel
     */
    public void setLoginChannel(String channel) {
        config.storageKey = channel;
    }

    /**
     * 设置调试模式下是否加密映射文件
     * @param encryptInDebug 入参
     */
    public void setMapFileEncryptInDebug(boolean encryptInDebug) {
        config.debug = encryptInDebug;
    }

    /**
     * 设置子应用 key
     * @param childMcount 子应用 key
     */
    public void setSubAppKey(String childMcount) {
        config.serverHost = childMcount;
    }

    public synchronized void setTimeOffsetSec(long timeOffsetSec) {
        // Both values are static, so every agent shares one time correction. The elapsed-realtime
        // mark does not move when the wall clock changes.
        ConfigHolder.lastCheckTime = SystemClock.elapsedRealtime();
        // Example: offset 10 puts the sync time 10000 ms ahead of the device clock.
        ConfigHolder.lastSyncTime = System.currentTimeMillis() + 1000L * timeOffsetSec;
        String timeString = CommonUtil.getCurrentDateTime();
        CommonUtil.logDebugTagged(appKey, appSecret, "setTimeOffsetSec: timeOffsetSec=" + timeOffsetSec + ", 当前校正后时间=" + timeString);
    }

    /**
     * 监听View点击事件
     * @param listener ViewClickListener
     */
    public void setViewClickListener(ViewClickListener listener) {
        // A listener set while encryption is off is ignored, and any listener already stored is
        // kept.
        if (config.encrypted) {
            viewClickListener = listener;
        }
    }

    /**
     * 开始事务, 请与 {@link #endTransaction()} 或  {@link #clearCurrentTransactionId()} 配对使用
     * @param context 应用上下文
     */
    public synchronized void startTransaction(Context context) {
        if (!checkInitialized() || isLogDisabled(context)) {
            return;
        }

        // Nested starts reuse the current id. A new id, consuming a persisted suffix, is made only
        // at depth 0.
        if (transactionDepth > 0) {
            CommonUtil.logDebugTagged(appKey, appSecret, "current event has been in a transaction");
        } else {
            transactionId = generateTransactionId(context);
        }

        transactionDepth ++;
    }

    /**
     * 监听 {@link AdapterView} 的项Item点击事件
     * @param adapterView 控件 AdapterView
     * @param exKeyArray exKeyArray
     */
    public void trackAdapterViewClicked(AdapterView adapterView, List<String> exKeyArray) {
        if (!checkInitialized()) {
            return ;
        }

        // A null tracker means init got a context that is neither an Application nor an Activity.
        if (clickTracker != null) {
            clickTracker.trackAdapterView(adapterView, exKeyArray);
        }
    }

    /**
     * 监听RecyclerView的Item点击
     * @param recyclerView  recyclerView 控件
     * @param tagArray tagArray
     */
    public void trackRecyclerViewClicked(RecyclerView recyclerView, List<String> tagArray) {
        if (!checkInitialized()) {
            return ;
        }

        if (clickTracker != null) {
            clickTracker.trackRecyclerView(recyclerView, tagArray);
        }
    }

    /**
     * 监听控件点击事件
     * @param view view
     * @param buttonName buttonName
     */
    public void trackViewClicked(View view, String buttonName) {
        if (!checkInitialized()) {
            return ;
        }

        if (clickTracker != null) {
            clickTracker.trackView(view, buttonName);
        }
    }

    /**
     * 解除 Activity 的监听
     * @param activity activity
     */
    public void unregisterActivityTracker(Activity activity) {
        // Only undoes registerActivityTracker. Clicks already hooked through clickTracker are
        // unaffected.
        TrackerHelperManager.getInstance().unregister(activity);
    }
}
