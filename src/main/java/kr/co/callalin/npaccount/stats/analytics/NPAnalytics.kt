/*
 * Collects game analytics logs and posts them in batches. Every enqueue method ends in enqueue,
 * which refuses logs until initialize has set the client info. Otherwise it stamps each log with
 * type, time and a snapshot of commonFields, adds it to a shared queue and answers the callback at
 * once on the caller's thread. A sender on its own single daemon thread copies the queue, posts
 * the copy and removes only those logs once the server answers with success. The user, game state,
 * extra fields and filters sit in volatile fields or concurrent maps, so settings made on any
 * thread reach the next log taken.
 */
package kr.co.callalin.npaccount.stats.analytics

import android.app.Application
import android.os.Build
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPOkHttp
import kr.co.callalin.npaccount.stats.analytics.feature.logfilter.NPALogFieldFilterType
import kr.co.callalin.npaccount.stats.analytics.log.INPALog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The analytics client. It keeps each log it takes with the common fields of that moment (client,
 * user, game state and extra fields, filtered as preset), and its log sender posts the kept logs
 * to the analytics server at a fixed period; logs the server did not take are kept for the next
 * time.
 */
class NPAnalytics private constructor() {

    /** Whether a log or setting was taken. */
    fun interface Callback {
        fun onResult(isSucceed: Boolean)
    }

    /**
     * Null until initialize; while it is null every log is refused and the sender posts nothing.
     */
    @Volatile
    private var clientInfo: NPAGameClientInfo? = null
    @Volatile
    private var userInfo: NPAUserInfo? = null
    @Volatile
    private var gameState: String? = null
    /**
     * Starts at 0, so until it is changed any dev log of level 0 or more is taken.
     */
    @Volatile
    private var devLogLevel = 0
    /**
     * A plain list, so every access holds its own lock: callers add from their threads while the
     * sender reads and removes.
     */
    private val queue = mutableListOf<JSONObject>()
    private val filters = ConcurrentHashMap<String, NPALogFieldFilterType>()
    private val extraCommonFields = ConcurrentHashMap<String, String>()
    private val userExtraInfo = ConcurrentHashMap<String, String>()
    private val infoUserBody = ConcurrentHashMap<String, Any>()
    private val loggedOnce = ConcurrentHashMap.newKeySet<String>()
    /**
     * One thread, so two sends never overlap; being a daemon, it does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "NPAnalytics").apply { isDaemon = true } }
    private var sender: ScheduledFuture<*>? = null

    /** Takes the client's fields and starts the log sender at its default period. */
    fun initialize(application: Application, clientInfo: NPAGameClientInfo) {
        this.clientInfo = clientInfo
        restartLogSender(DEFAULT_SENDER_PERIOD_SECONDS, TimeUnit.SECONDS)
    }

    fun presetCommonFieldFilter(key: String?, filterType: NPALogFieldFilterType): Boolean {
        if (key.isNullOrBlank()) return false
        filters[key] = filterType
        return true
    }

    fun enqueueNxLog(log: INPALog, callback: Callback) = enqueue(log.typeName, log.nxLogBody, callback)

    fun enqueueFunnelLog(funnelName: String?, funnelData: String?, callback: Callback) =
        enqueue("Funnel", mapOf("funnelname" to funnelName, "funneldata" to funnelData), callback)

    fun enqueueStageLog(stageCode: Int, comment: String?, callback: Callback) =
        enqueue("Stage", mapOf("stagecode" to stageCode, "comment" to comment), callback)

    fun enqueueErrorLog(errorCode: Int, comment: String?, callback: Callback) =
        enqueue("Error", mapOf("errorcode" to errorCode, "comment" to comment), callback)

    fun enqueueLog(type: String?, body: Map<*, *>?, callback: Callback) = enqueue(type, body, callback)

    /** A type is logged once a process; a second log of it is refused. */
    fun enqueueLogOnlyOnce(type: String?, body: Map<*, *>?, callback: Callback) {
        // A blank type is refused. Otherwise add() returns false when the type is already in the
        // set, so a repeat is refused, and because checking and marking are one atomic call, two
        // threads logging the same type at once let only one through.
        if (type.isNullOrBlank() || !loggedOnce.add(type)) {
            callback.onResult(false)
            return
        }
        enqueue(type, body, callback)
    }

    /** Development logs below the set level are refused. */
    fun enqueueDevLog(level: Int, message: String?, callback: Callback) {
        // With the level set to 3, a level 2 log is refused while levels 3 and up are taken.
        if (level < devLogLevel) {
            callback.onResult(false)
            return
        }
        enqueue("DevLog", mapOf("level" to level, "message" to message), callback)
    }

    fun setDevLogLevel(level: Int, callback: Callback) {
        devLogLevel = level
        callback.onResult(true)
    }

    fun enqueueSystemInfoLog(extraInfo: Any?, callback: Callback) = enqueue("SystemInfo", mapOf(
        "model" to Build.MODEL, "osversion" to Build.VERSION.RELEASE, "sdkint" to Build.VERSION.SDK_INT,
        "extrainfo" to extraInfo), callback)

    /** Adds a field to the user's info log and logs it with all its fields so far. */
    fun assignInfoUser(fieldKey: String?, fieldValue: Any?, callback: Callback) {
        if (fieldKey.isNullOrBlank() || fieldValue == null) {
            callback.onResult(false)
            return
        }
        infoUserBody[fieldKey] = fieldValue
        // The log gets a copy of every field so far, so later assignments do not change it:
        // assigning a=1 then b=2 logs {a=1}, then {a=1, b=2}.
        enqueue("InfoUser", HashMap(infoUserBody), callback)
    }

    fun removeInfoUserLogBody(callback: Callback) {
        infoUserBody.clear()
        callback.onResult(true)
    }

    /** A null value removes the key. */
    fun setUserExtraInfo(keyName: String?, value: String?, callback: Callback) {
        if (keyName.isNullOrBlank()) {
            callback.onResult(false)
            return
        }
        if (value == null) userExtraInfo.remove(keyName) else userExtraInfo[keyName] = value
        callback.onResult(true)
    }

    /** The user whose fields the next logs carry; null for none. */
    fun setUserInfo(userInfo: NPAUserInfo?) {
        this.userInfo = userInfo
    }

    /** The common field as the next log sends it; null when unknown or left out. */
    fun getCommonField(fieldKey: String): String? = commonFields()[fieldKey]?.toString()

    fun setCurrGameState(stateMessage: String?, callback: Callback) {
        gameState = stateMessage
        callback.onResult(true)
    }

    fun setExtraCommonField(key: String?, value: String?, callback: Callback) {
        if (key.isNullOrBlank() || value == null) {
            callback.onResult(false)
            return
        }
        extraCommonFields[key] = value
        callback.onResult(true)
    }

    /**
     * False for a null key or for one that was not set.
     */
    fun removeExtraCommonField(key: String?, callback: Callback) =
        callback.onResult(key != null && extraCommonFields.remove(key) != null)

    /** Sends the kept logs every period from now on. */
    fun restartLogSender(period: Long, unit: TimeUnit): Boolean {
        // A period of 0 or less is refused, and the running schedule is kept.
        if (period <= 0) return false
        synchronized(this) {
            // cancel(false) lets a send already running finish; the lock keeps two restarts from
            // leaving two schedules running.
            sender?.cancel(false)
            // Fixed delay counts from the end of each send: with a 30-second period and posts that
            // take 5 seconds, sends start at 30, 65 and 100 seconds.
            sender = executor.scheduleWithFixedDelay({ sendLogs() }, period, period, unit)
        }
        return true
    }

    private fun enqueue(type: String?, body: Map<*, *>?, callback: Callback) {
        // Before initialize, or with a blank type, the callback gets false and nothing is queued.
        if (clientInfo == null || type.isNullOrBlank()) {
            callback.onResult(false)
            return
        }
        // The common fields are taken now, so later user or state changes do not alter this log; a
        // null body becomes an empty object.
        val log = JSONObject().put("type", type).put("time", System.currentTimeMillis())
            .put("common", JSONObject(commonFields())).put("body", JSONObject(body ?: emptyMap<String, Any>()))
        synchronized(queue) { queue.add(log) }
        callback.onResult(true)
    }

    private fun commonFields(): Map<String, Any?> {
        // Fields go in as client, os, user, game state, user extra info, then extra common fields,
        // so an extra field with a built-in key overwrites that value.
        val fields = LinkedHashMap<String, Any?>()
        clientInfo?.let {
            fields["serviceid"] = it.serviceId
            fields["mid"] = it.mid
            fields["locale"] = it.appLocale
            fields["toyversion"] = it.toyVersion
        }
        fields["os"] = "A"
        userInfo?.let {
            fields["npsn"] = it.npsn
            fields["guid"] = it.guid
            fields["umk"] = it.umk
            fields["nexonsn"] = it.nexonSn
            fields["nexonsntype"] = it.nexonSnType
            fields["tpatype"] = it.tpaType
            fields["accountno"] = it.accountNo
            fields["sessionid"] = it.sessionId
        }
        fields["gamestate"] = gameState
        if (userExtraInfo.isNotEmpty()) fields["userextrainfo"] = HashMap(userExtraInfo)
        fields.putAll(extraCommonFields)
        // Filters run after every field is in, so they reach extra common fields too; a filter
        // whose field is absent or null is skipped.
        filters.forEach { (key, filterType) ->
            val value = fields[key]?.toString() ?: return@forEach
            when (filterType) {
                NPALogFieldFilterType.NPALogFieldFilterTypeExclude -> fields.remove(key)
                // SHA-256 of the value's UTF-8 bytes as lowercase hex, always 64 characters
                // whatever the value's length.
                NPALogFieldFilterType.NPALogFieldFilterTypeHashing -> fields[key] =
                    MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
                // Keeps only the length: "abcd" becomes "****".
                NPALogFieldFilterType.NPALogFieldFilterTypeMasking -> fields[key] = "*".repeat(value.length)
            }
        }
        return fields
    }

    /** Posts the kept logs; those the server took are dropped, the others stay. */
    private fun sendLogs() {
        val info = clientInfo ?: return
        // Copied under the lock, so the post runs without holding it and callers can keep adding
        // logs meanwhile.
        val logs = synchronized(queue) { queue.toList() }
        if (logs.isEmpty()) return
        val url = (info.regionDomain ?: NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Analytics)) + "/logs"
        val body = JSONObject().put("serviceId", info.serviceId).put("logs", JSONArray(logs)).toString()
        try {
            val request = Request.Builder().url(url).post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
            NXPOkHttp.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // Removes exactly the posted logs; those queued during the post stay for the
                    // next run.
                    synchronized(queue) { queue.removeAll(logs) }
                } else {
                    // Nothing is removed on an HTTP error, so the whole batch is posted again next
                    // period.
                    ToyLog.d("NPAnalytics : the server did not take ${logs.size} logs, HTTP ${response.code}")
                }
            }
        } catch (e: Exception) {
            // Failures are logged and the logs kept; catching here also keeps the schedule alive,
            // since a task that throws gets no further runs.
            ToyLog.d("NPAnalytics : cannot send ${logs.size} logs : $e")
        }
    }

    companion object {
        private const val DEFAULT_SENDER_PERIOD_SECONDS = 30L
        private val instance = NPAnalytics()

        @JvmStatic
        fun getInstance(): NPAnalytics = instance
    }
}
