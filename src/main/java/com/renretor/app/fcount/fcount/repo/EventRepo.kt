/*
 * Enriches analytics events with app and device fields, stores them in EventTable, and uploads
 * them in batches grouped by app key. enqueue hands each event to a block on dbDispatcher;
 * handleSaveEvent builds the enriched JSON, saves it, waits COMPACT_TIME_MILLIS, then signals
 * uploadChannel. handleRequestEvent drains the table round by round: it fetches each key's config
 * from AppConfigRepo, then sendEvents gzips and posts the batch. Rows are removed only when the
 * server answers 200 or the app key has expired.
 */
package com.renretor.app.fcount.fcount.repo

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.renretor.app.fcount.fcount.AndroidIdOverrider
import com.renretor.app.fcount.fcount.db.EventTable
import com.renretor.app.fcount.fcount.model.FCountEvent
import com.renretor.app.fcount.fcount.network.Requests
import com.renretor.app.fcount.fcount.util.ContextUtil
import com.renretor.app.fcount.fcount.util.DeviceId
import com.renretor.app.fcount.fcount.util.Logger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.zip.GZIPOutputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal object EventRepo {
    private val dbDispatcher: ExecutorCoroutineDispatcher by lazy(EventRepoDbDispatcherClosure2)
    private val uploadDispatcher: ExecutorCoroutineDispatcher by lazy(EventRepoUploadDispatcherClosure2)

    internal val uploadChannel: Channel<Unit> by lazy(EventRepoUploadChannelClosure2)

    /**
     * Used only when an event's params lack a String __oaid value.
     */
    var defaultOaid: String? = null

    const val KEY_OAID = "__oaid"

    private val abis: String by lazy(EventRepoAbisClosure2)

    internal val androidIdFetcherLock = Any()
    internal var androidIdFetcherUsed = false
    /**
     * Assignments are ignored once androidIdFetcherUsed is true. The first check skips the lock on
     * the common path, and the second check inside the lock stops a value from landing after the
     * flag flips between the two checks.
     */
    var androidIdFetcher: AndroidIdOverrider? = null
        set(value) {
            if (androidIdFetcherUsed) {
                return
            }
            synchronized(androidIdFetcherLock) {
                if (!androidIdFetcherUsed) {
                    field = value
                }
            }
        }

    private const val KEY_ANDROID_ID = "__device_id"
    private val androidId: String by lazy(EventRepoAndroidIdClosure2)

    private val versionCodeToVersionName: Pair<Int, String> by lazy(EventRepoVersionCodeToVersionNameClosure2)

    /**
     * Delay in handleSaveEvent between saving an event and signalling the uploader.
     */
    internal val COMPACT_TIME_MILLIS = 10_000L

    /**
     * Returns at once; the event is handled later on dbDispatcher inside FCountScope.
     */
    fun enqueue(event: FCountEvent) {
        dbDispatcher.let { FCountScope.launch(it, block = EventRepoEnqueueClosure(event)) }
    }

    /**
     * Falls back to an empty string when the secure setting returns null.
     */
    @SuppressLint("HardwareIds")
    internal fun acquireAndroidIdFromOS(): String = Settings.Secure.getString(
        ContextUtil.app.contentResolver,
        Settings.Secure.ANDROID_ID
    ) ?: ""

    internal suspend fun handleSaveEvent(event: FCountEvent) {
        val app = ContextUtil.app
        val displayMetrics = app.resources.displayMetrics

        // Converts pixels to density-independent units; max(1f, dpi) avoids dividing by zero or a
        // tiny dpi. Example: 1080 px at xdpi 440 gives 1080*160/440 ≈ 392.7, rounded to 393.
        val screenPhysicalWidth = displayMetrics.let {
            it.widthPixels * 160 / kotlin.math.max(1f, it.xdpi)
        }.roundToInt()
        val screenPhysicalHeight = displayMetrics.let {
            it.heightPixels * 160 / kotlin.math.max(1f, it.ydpi)
        }.roundToInt()
        val localesString = Locale.getDefault().toString()
        val networkOperator = (app.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.simOperator
        // Starts from the caller's params; each put below overwrites a caller key with the same
        // name, except __oaid, which is filled only when absent.
        val json = JSONObject(event.eventParams).apply {
            put("source", "app")
            put(
                "timestamp",
                if (event.originatingTimeStamp != null) {
                    event.originatingTimeStamp
                } else {
                    System.currentTimeMillis()
                }
            )
            put("unique_id", event.uuid)
            put("__system_type", "Android")
            put("__system_version", Build.VERSION.SDK_INT.toString())
            put("__app_version_code", versionCodeToVersionName.first)
            put(KEY_ANDROID_ID, androidId)
            put("event", event.eventName)
            // opt yields a non-String value as null after the cast, so a non-string __oaid is also
            // replaced by defaultOaid.
            val oaid = opt(KEY_OAID) as? String
            val defaultOaid = defaultOaid
            if (defaultOaid != null && oaid == null) {
                put(KEY_OAID, defaultOaid)
            }
            put("__bundle_id", JSONObject.NULL)
            put("__package_name", app.packageName)
            put("__app_version", versionCodeToVersionName.second)
            put("__jailbroken", JSONObject.NULL)
            put("__installation_id", DeviceId.installId)
            put("__brand", Build.BRAND ?: JSONObject.NULL)
            put("__manufacturer", Build.MANUFACTURER ?: JSONObject.NULL)
            put("__model", Build.MODEL ?: JSONObject.NULL)
            put("__product", Build.PRODUCT ?: JSONObject.NULL)
            put("__rom", Build.DISPLAY ?: JSONObject.NULL)
            put("__abi", abis)
            put("__resolution", "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}")
            put("__screen_size", "${screenPhysicalWidth}x${screenPhysicalHeight}")
            put("__screen_dpi", displayMetrics.densityDpi.toString())
            put("__locale", localesString)
            put("__operator", networkOperator ?: JSONObject.NULL)
        }.toString()
        // The stored copy carries the enriched JSON as its params.
        EventTable.add(event.copy(eventParams = json))
        // delay suspends without blocking the thread. The signal is sent only after the wait.
        delay(COMPACT_TIME_MILLIS)
        uploadChannel.send(Unit)
    }

    /**
     * Runs on first access to EventRepo. It starts the uploader and sends one signal without
     * waiting for a new event.
     */
    init {
        startUploader()
        FCountScope.launch(uploadDispatcher) { uploadChannel.send(Unit) }
    }

    private fun startUploader() {
        FCountScope.launch(uploadDispatcher, block = EventRepoStartUploaderClosure())
    }

    /**
     * Work is launched only on a false-to-true change; setting true twice in a row launches once.
     */
    var reportToServerEnabled = false
        set(value) {
            val oldValue = field
            field = value
            if (value && !oldValue) {
                FCountScope.launch(dbDispatcher, block = EventRepoReportToServerEnabledClosure())
            }
        }

    internal var fatalError = false

    /**
     * Loops until the fetch returns null, the table is empty, a batch fails, or a removal fails.
     */
    internal suspend fun handleRequestEvent() {
        while (true) {
            val events = withContext(dbDispatcher, EventRepoHandleRequestEventEventsClosure()) ?: return

            if (events.isEmpty()) {
                if (Logger.logLevel <= 4) {
                    FCountScope.launch(
                        Dispatchers.IO,
                        block = EventRepoHandleRequestEventInlinedInfoClosure(Thread.currentThread().stackTrace)
                    )
                }
                return
            }

            // Each app key gets its own config lookup and its own request.
            val batches = events.groupBy { it.appKey }
            var needMoreSync = false

            for ((appKey, batch) in batches) {
                val config = try {
                    AppConfigRepo.getAppConfig(appKey)
                } catch (e: AppConfigRepo.AppKeyExpiredException) {
                    if (Logger.logLevel <= 3) {
                        e.printStackTrace()
                    }
                    EventTable.remove(batch)
                    continue
                } catch (e: IOException) {
                    if (Logger.logLevel <= 3) {
                        e.printStackTrace()
                    }
                    needMoreSync = true
                    continue
                }

                val accepted = sendEvents(
                    config.proximaUrl,
                    config.proximaUser,
                    config.proximaToken,
                    config.projectName,
                    config.projectSecret,
                    batch
                )

                // If sent rows cannot be removed, the next round would fetch and resend them, so
                // the loop stops and fatalError is flagged.
                if (accepted && !EventTable.remove(batch)) {
                    fatalError = true
                    return
                }

                // A rejected batch stays stored and ends the loop after this round.
                needMoreSync = needMoreSync || !accepted
            }

            // Stop after a failed batch; otherwise fetch the next round of events.
            if (needMoreSync) {
                return
            }
        }
    }

    /**
     * Returns true only for HTTP 200. I/O and security exceptions return false, leaving the batch
     * for a later round.
     */
    private fun sendEvents(
        logHubApi: String,
        logHubAuth: String,
        logHubToken: String,
        projectName: String,
        projectSecret: String,
        list: List<FCountEvent>
    ): Boolean {
        // Each event's JSON also carries the project name and secret.
        val requestBytes = JSONArray().apply {
            list.forEach { event ->
                put(
                    event.contentToJson().apply {
                        put("project", projectName)
                        put("secret", projectSecret)
                    }
                )
            }
        }.toString().toByteArray(Charsets.UTF_8)
        // The body sent is gzip data, announced through X-Content-Encoding while Content-Encoding
        // stays identity.
        val headers = mapOf(
            "X-Auth-User" to logHubAuth,
            "X-Auth-Token" to logHubToken,
            "Content-Encoding" to "identity",
            "X-Content-Encoding" to "gzip",
            "X-Content-Type" to "application/list",
            "Content-Type" to "application/json"
        )

        if (Logger.logLevel <= 3) {
            FCountScope.launch(
                Dispatchers.IO,
                block = EventRepoSendEventsInlinedDebugClosure(Thread.currentThread().stackTrace, logHubApi)
            )
        }
        if (Logger.logLevel <= 3) {
            // Adding the pair replaces the token value in the logged map only; the real headers
            // are untouched.
            FCountScope.launch(
                Dispatchers.IO,
                block = EventRepoSendEventsInlinedDebugClosure2(
                    Thread.currentThread().stackTrace,
                    headers + ("X-Auth-Token" to "***")
                )
            )
        }
        if (Logger.logLevel <= 3) {
            FCountScope.launch(
                Dispatchers.IO,
                block = EventRepoSendEventsInlinedDebugClosure3(Thread.currentThread().stackTrace)
            )
        }

        if (Logger.logLevel <= 3) {
            // The body is logged with the secret masked. An empty secret is skipped because
            // replacing an empty string would insert the mask between every character.
            requestBytes.let { bytes ->
                String(bytes, Charsets.UTF_8)
            }.let { body ->
                if (projectSecret.isEmpty()) body else body.replace(projectSecret, "***")
            }.windowedSequence(4_000, 4_000, true).forEach {
                if (Logger.logLevel <= 3) {
                    FCountScope.launch(
                        Dispatchers.IO,
                        block = EventRepoClosure2(Thread.currentThread().stackTrace, it)
                    )
                }
            }
        }

        val rawRequestBytes = requestBytes
        val compressedRequestBytes = requestBytes.let { bytes ->
            ByteArrayOutputStream().use {
                it.apply {
                    // Closing the gzip stream before toByteArray writes its trailer; otherwise the
                    // compressed bytes would be truncated.
                    GZIPOutputStream(this).use { gzip ->
                        gzip.write(bytes)
                    }
                }.toByteArray()
            }
        }

        if (Logger.logLevel <= 3) {
            FCountScope.launch(
                Dispatchers.IO,
                block = EventRepoSendEventsInlinedDebugClosure4(
                    Thread.currentThread().stackTrace,
                    rawRequestBytes,
                    compressedRequestBytes
                )
            )
        }

        val response = try {
            Requests.post(
                logHubApi,
                headers,
                ByteArrayInputStream(compressedRequestBytes),
                12000,
                12000
            )
        } catch (e: IOException) {
            // Printed regardless of log level, unlike the logged copy below.
            e.printStackTrace()
            if (Logger.logLevel <= 6) {
                FCountScope.launch(
                    Dispatchers.IO,
                    block = EventRepoSendEventsInlinedErrorClosure(Thread.currentThread().stackTrace, e)
                )
            }
            return false
        } catch (e: SecurityException) {
            e.printStackTrace()
            return false
        }

        if (Logger.logLevel <= 4) {
            FCountScope.launch(
                Dispatchers.IO,
                block = EventRepoSendEventsInlinedInfoClosure(Thread.currentThread().stackTrace, response)
            )
        }

        // Any other status, including other 2xx codes, counts as a failure and the batch is kept.
        return response.statusCode == 200
    }
}
