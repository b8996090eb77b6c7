/*
 * Collects analytics events, optionally checks their names against strict-mode rules, and hands
 * each one to EventRepo as an FCountEvent whose JSON params also carry uid, channel, oaid and a
 * session id. Events logged before `started` becomes true are buffered on the main thread, up to
 * 16 of them, and replayed in order once a flush runs. Construction stores the application
 * context, may register activity lifecycle callbacks for page views and sessions, and schedules a
 * one-time launch event. When mainProcessOnly is set and this is not the main process, logEvent
 * and logPageView return without recording anything.
 */
package com.renretor.app.fcount.fcount

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import com.renretor.app.fcount.fcount.model.EventFromUser
import com.renretor.app.fcount.fcount.model.FCountEvent
import com.renretor.app.fcount.fcount.repo.AppConfigRepo
import com.renretor.app.fcount.fcount.repo.EventRepo
import com.renretor.app.fcount.fcount.repo.FCountScope
import com.renretor.app.fcount.fcount.util.ContextUtil
import com.renretor.app.fcount.fcount.util.Logger
import com.renretor.app.fcount.fcount.util.isMainProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

/**
 * The full constructor exposes every feature flag. newInstance enables all four features, and
 * newRawLogger disables them. appKeyApiOverride is applied through AppConfigRepo only when it is
 * non-null and the instance is enabled.
 */
class FCount @Deprecated(
    message = "The primary constructor is no longer intended to be maintained for the users",
    replaceWith = ReplaceWith("FCount.newInstance("
            + "context = context, "
            + "appKey = appKey, "
            + "androidIdOverride = androidIdOverride, "
            + "strictModeFlags = strictModeFlags)"
    )
) @JvmOverloads constructor(
    context: Context,
    private val appKey: String,
    internal val autoLogPageView: Boolean,
    private val logLaunch: Boolean,
    private val logChangeUser: Boolean,
    internal val recordSessions: Boolean,
    private val strictModeFlags: Long,
    private var androidIdOverride: AndroidIdOverrider?,
    private val mainProcessOnly: Boolean,
    appKeyApiOverride: String? = null
) {
    /**
     * Kotlin runs init blocks and property initializers in source order, so the id fetcher is
     * installed in EventRepo before the second init block below can log anything.
     */
    init {
        androidIdOverride?.let {
            EventRepo.androidIdFetcher = it
            // The override is held by EventRepo as a shared global, so the instance constructed
            // last decides which fetcher is used.
            this.androidIdOverride = null // ensure it's cleared
        }
    }

    @Deprecated(
        message = "Use FCount.newInstance instead. For AS/IDEA, use `Context actions' (Alt-Enter) for a quick update.",
        replaceWith = ReplaceWith("FCount.newInstance("
                + "context = context, "
                + "appKey = appKey, "
                + "androidIdOverride = androidIdOverride, "
                + "strictModeFlags = strictModeFlags)"
        )
    )
    /**
     * Delegates with all features on and mainProcessOnly true, which matches newInstance.
     */
    constructor(
        context: Context,
        appKey: String,
        androidIdOverride: AndroidIdOverrider? = null,
        strictModeFlags: Long = 0L
    ) : this(
        context.applicationContext,
        appKey,
        true,
        true,
        true,
        true,
        strictModeFlags,
        androidIdOverride,
        true,
        null
    )

    var channel: String? = null

    /**
     * Setting true turns on server reporting and replays the buffered events. Setting false only
     * changes the field: reporting stays enabled in EventRepo, and new events are buffered again.
     */
    var started: Boolean = false
        set(value) {
            field = value
            if (value) {
                EventRepo.reportToServerEnabled = true
                // ensure flushing
                FCountScope.launch {
                    flushEvents()
                }
            }
        }

    /**
     * A change-user event is logged only when the value actually changes and logChangeUser is set.
     */
    var uid: String? = null
        set(value) {
            val oldValue = field
            field = value

            if (logChangeUser && oldValue != value) {
                FCountScope.launch(Dispatchers.IO) {
                    // This rechecks uid inside the coroutine so rapid changes log only the value
                    // still current. For example, setting "a" and then "b" before the first
                    // coroutine runs makes the "a" job see uid == "b" and skip.
                    if (uid == value) {
                        logEvent(EVENT_NAME_CHANGE_USER)
                    }
                }
            }
        }

    var oaid: String? = null
        set(value) {
            field = value
            // The value is also pushed into EventRepo as its default, beyond this instance's own
            // event params.
            EventRepo.defaultOaid = value
        }


    private var launchLogged = false

    /**
     * This is evaluated lazily on first access, which happens in the second init block after
     * ContextUtil.app is assigned; reading it earlier would check a process without an application
     * context.
     */
    private val enabled: Boolean by lazy {
        if (mainProcessOnly) isMainProcess(ContextUtil.app) else true
    }

    /**
     * This list is read and modified only inside Dispatchers.Main blocks in flushEvents and
     * logEventImpl, so the main thread serializes access to it.
     */
    private val delayedEvents: ArrayList<EventFromUser> by lazy(FCountDelayedEventsClosure2)

    internal val uiThreadHandler: Handler by lazy(FCountUiThreadHandlerClosure2)

    /**
     * One lambda clears sessionId and the other assigns a fresh UUID only when it is empty. An id
     * therefore survives until it is explicitly cleared, and is then replaced once.
     */
    private val activityLifecycleCallback by lazy {
        FCountActivityLifecycleCallbackClosure2x1(
            this,
            { sessionId = "" },
            {
                if (sessionId.isEmpty()) {
                    sessionId = generateSessionId()
                }
            }
        )
    }

    private val launchLoggedLock = Object()

    /**
     * Every instance starts with a session id, so events logged before any activity callback still
     * carry one.
     */
    internal var sessionId: String = generateSessionId()

    init {
        val appContext = context.applicationContext
        // This must precede the first read of `enabled`, which consults ContextUtil.app.
        ContextUtil.app = appContext

        if (enabled) {
            if (appKeyApiOverride != null) {
                AppConfigRepo.overrideAppKeyApi(appKey, appKeyApiOverride)
            }

            if (autoLogPageView || recordSessions) {
                // Lifecycle callbacks can be registered only on an Application. Any other context
                // yields just a diagnostic on the IO dispatcher when Logger.logLevel is 4 or
                // lower.
                if (appContext is Application) {
                    appContext.registerActivityLifecycleCallbacks(activityLifecycleCallback)
                } else if (4 >= Logger.logLevel) {
                    val stackTrace = Thread.currentThread().stackTrace
                    FCountScope.launch(Dispatchers.IO, block = FCountSpecialInlinedInfoClosure(stackTrace))
                }
            }

            if (logLaunch) {
                // log the launch event after a short delay
                Thread {
                    // logEvent also calls ensureLaunchLogged, so the launch event is recorded by
                    // whichever comes first: this delayed thread or the app's first event.
                    Thread.sleep(500L)
                    ensureLaunchLogged()
                }.start()
            }
        }
    }

    private val eventNameRule: Regex by lazy(FCountEventNameRuleClosure2)

    private val eventParamNameRule: Regex by lazy(FCountEventParamNameRuleClosure2)


    /**
     * This unregisters from ContextUtil.app, the application context stored at construction. If
     * the callback object has not been created yet, the lazy delegate creates it here.
     */
    fun detachFromLifeCycle() {
        val application = ContextUtil.app
        if (application is android.app.Application) {
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
        }
    }

    /**
     * The unsynchronized check is a fast path. The lock guarantees that only one caller flips
     * launchLogged, and logEvent runs outside the lock. Because the flag is already true when
     * logEvent re-enters this method, no recursion follows.
     */
    private fun ensureLaunchLogged() {
        if (!logLaunch || launchLogged) {
            return
        }

        val alreadyLogged: Boolean
        synchronized(launchLoggedLock) {
            alreadyLogged = launchLogged
            if (!launchLogged) {
                launchLogged = true
            }
        }
        if (!alreadyLogged) {
            logEvent(EVENT_NAME_LAUNCH)
        }
    }

    /**
     * Strict-mode checks run on the caller's thread and throw IllegalArgumentException there.
     * Enqueueing happens later on Dispatchers.Default.
     */
    fun logEvent(name: String, params: Map<String, Any?>? = null) {
        if (!enabled) {
            if (3 >= Logger.logLevel) {
                val stackTrace = Thread.currentThread().stackTrace
                FCountScope.launch(Dispatchers.IO, block = FCountLogEventInlinedDebugClosure(stackTrace, name, params))
            }
            return
        }

        ensureLaunchLogged()

        // toMap takes a shallow copy before the coroutine runs, so later changes the caller makes
        // to the map do not alter the queued event.
        val copiedParams = params?.toMap()

        if (strictModeEnabled(STRICT_MODE_FLAG_EVENT_NAME)) {
            checkEventName(name)
        }

        if (!params.isNullOrEmpty() && strictModeEnabled(STRICT_MODE_FLAG_PARAM)) {
            checkEventParams(params)
        }

        FCountScope.launch(Dispatchers.Default) {
            logEventImpl(name, copiedParams)
        }
    }

    private fun checkEventName(name: String) {
        // The built-in event names are exempt from eventNameRule.
        if (name in arrayOf(EVENT_NAME_PV, EVENT_NAME_CHANGE_USER, EVENT_NAME_LAUNCH)) return

        val patternMatched = eventNameRule.matchEntire(name)
        if (patternMatched == null) {
            throw IllegalArgumentException(
                "event name illegal: $name, the correct name pattern is ${eventNameRule.pattern}"
            )
        }
    }

    private fun checkEventParams(params: Map<String, Any?>) {
        for ((k, _) in params) {
            // The key "event" is validated with the event-name rule instead of eventParamNameRule.
            if (k == "event") {
                checkEventName(k)
            } else {
                val patternMatched = eventParamNameRule.matchEntire(k)
                if (patternMatched == null) {
                    throw IllegalArgumentException(
                        "event param name illegal: $k, the correct name pattern is ${eventParamNameRule.pattern}"
                    )
                }
            }
        }
    }

    /**
     * Copying and clearing happen in one main-thread block, so no event can be added between them.
     * Because started is true by then, each replayed event goes straight to enqueue with the
     * timestamp it carried.
     */
    private suspend fun flushEvents() {
        val eventsToFlush = withContext(Dispatchers.Main) {
            if (started) {
                val events = delayedEvents.toList()
                delayedEvents.clear()
                events
            } else {
                null
            }
        } ?: return

        for (event in eventsToFlush) {
            logEventImpl(event.name, event.params, event.timestamp)
        }
    }

    /**
     * The buffering decision runs on Main to keep delayedEvents consistent. When not started, this
     * method buffers the event if fewer than 16 are waiting and otherwise drops it, and in both
     * cases returns early. When started, it flushes older buffered events first so they are
     * enqueued before this one.
     */
    private suspend fun logEventImpl(name: String,
                                     params: Map<String, Any?>?,
                                     originatingTimeStamp: Long? = null) {
        val cachedDelayed = withContext(Dispatchers.Main) {
            if (!started) {
                if (delayedEvents.size < EVENT_COUNT_TO_KEEP_BEFORE_START) {
                    if (3 >= Logger.logLevel) {
                        val stackTrace = Thread.currentThread().stackTrace
                        FCountScope.launch(
                            Dispatchers.IO,
                            block = FCountLogEventImplShouldStopInvokeSuspendInlinedDebugClosure1x1(stackTrace, name, params)
                        )
                    }
                    delayedEvents.add(EventFromUser(name, params))

                } else {
                    if (3 >= Logger.logLevel) {
                        val stackTrace = Thread.currentThread().stackTrace
                        FCountScope.launch(
                            Dispatchers.IO,
                            block = FCountLogEventImplShouldStopInvokeSuspendInlinedDebugClosure1x2(stackTrace, name, params)
                        )
                    }
                }
                true

            } else {
                // ensure flushing before logging this
                if (delayedEvents.size > 0) {
                    flushEvents()
                }
                false
            }
        }

        if (cachedDelayed) return

        if (3 >= Logger.logLevel) {
            val stackTrace = Thread.currentThread().stackTrace
            FCountScope.launch(
                Dispatchers.IO,
                block = FCountLogEventImplInlinedDebugClosure(stackTrace, originatingTimeStamp, name, params)
            )
        }

        // uid, channel, oaid and sessionId are read when the event is built, not when logEvent was
        // called. Buffered events therefore carry the values current at flush time, and the four
        // put calls overwrite any same-named keys in the caller's params.
        val event = FCountEvent(
            uuid = UUID.randomUUID().toString(),
            appKey = appKey,
            eventName = name,
            eventParams = JSONObject(params.orEmpty()).apply {
                put("uid", uid ?: JSONObject.NULL)
                put("__channel", channel ?: JSONObject.NULL)
                put("__oaid", oaid ?: JSONObject.NULL)
                // When recordSessions is false, session_id is sent as an empty string.
                put("session_id", if (recordSessions) sessionId else "")
            }.toString(),
            originatingTimeStamp = originatingTimeStamp
        )

        EventRepo.enqueue(event)
    }

    /**
     * The name comes from FCountActivityName if the activity implements it. Otherwise the title is
     * used unless it is blank or equals the app label. As a last resort the class name is used,
     * with the package prefix and a trailing "Activity" stripped. For example,
     * com.example.ui.MainActivity in package com.example becomes "ui.Main".
     */
    internal fun generatePageName(activity: Activity): String {
        val label = activity.applicationInfo.loadLabel(activity.packageManager).toString()

        var pageName: String? = if (activity is FCountActivityName) {
            activity.fCountActivityName
        } else {
            null
        }

        if (pageName == null) {
            val title = activity.title
            pageName = if (title == label || title.isBlank()) null else title.toString()

            if (pageName == null) {
                // canonicalName is null for anonymous and local classes, so the `!!` throws for
                // those activities.
                pageName = activity::class.java.canonicalName!!
                val pkgName = activity.packageName
                if (pageName.startsWith("$pkgName.")) {
                    pageName = pageName.substring(pkgName.length + 1)
                }

                if (pageName.endsWith("Activity")) {
                    pageName = pageName.substring(0, pageName.length - 8)
                }
            }
        }

        return pageName
    }

    /**
     * The page_name entry always overrides a same-named key in extraParams, and the caller's map
     * is copied rather than modified.
     */
    fun logPageView(name: String, extraParams: Map<String, Any?>? = null) {
        if (!enabled) {
            return
        }

        val params: Map<String, Any?> = if (extraParams.isNullOrEmpty()) {
            mapOf("page_name" to name)
        } else {
            val out = extraParams.toMutableMap()
            out["page_name"] = name
            out
        }

        logEvent(EVENT_NAME_PV, params)
    }


    /**
     * This tests one bit of the mask. With strictModeFlags = 3, both the name check (bit 1) and
     * the param check (bit 2) run.
     */
    private fun strictModeEnabled(strictModeFlag: Long): Boolean {
        return (strictModeFlag and strictModeFlags) != 0L
    }

    private fun generateSessionId(): String {
        return UUID.randomUUID().toString()
    }


    companion object {

        /**
         * The log level.
         */
        var LOG_LEVEL = 5

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            context: Context,
            appKey: String,
            androidIdOverride: AndroidIdOverrider? = null,
            strictModeFlags: Long = 0L
        ): FCount {
            return FCount(
                context = context.applicationContext,
                appKey = appKey,
                autoLogPageView = true,
                logLaunch = true,
                logChangeUser = true,
                recordSessions = true,
                strictModeFlags = strictModeFlags,
                androidIdOverride = androidIdOverride,
                mainProcessOnly = true,
                appKeyApiOverride = null
            )
        }

        /**
         * This builds an instance without page views, launch, change-user or session tracking, so
         * every event carries an empty session_id.
         */
        @JvmStatic
        @JvmOverloads
        fun newRawLogger(
            context: Context,
            appKey: String,
            androidIdOverride: AndroidIdOverrider? = null,
            strictModeFlags: Long = 0L
        ): FCount {
            return FCount(
                context = context.applicationContext,
                appKey = appKey,
                autoLogPageView = false,
                logLaunch = false,
                logChangeUser = false,
                recordSessions = false,
                strictModeFlags = strictModeFlags,
                androidIdOverride = androidIdOverride,
                mainProcessOnly = true,
                appKeyApiOverride = null
            )
        }

        private const val EVENT_NAME_PV = "FLERKEN_page_view"
        private const val EVENT_NAME_CHANGE_USER = "FLERKEN_change_user"
        private const val EVENT_NAME_LAUNCH = "FLERKEN_launch_app"

        private const val SESSION_TIMEOUT_MILLIS = 30_000L

        /**
         * This is the cap on events buffered before start. Events logged beyond it are dropped,
         * not queued.
         */
        private const val EVENT_COUNT_TO_KEEP_BEFORE_START = 16

        const val STRICT_MODE_FLAG_EVENT_NAME = 1L
        const val STRICT_MODE_FLAG_PARAM = 1L shl 1
        /**
         * This sets all 63 low bits, leaving only the sign bit clear, so it enables every flag
         * defined below bit 63.
         */
        const val STRICT_MODE_FLAG_ALL = (1L shl 63) - 1

        var MAX_UPLOAD_BATCH_SIZE = 100
    }
}
