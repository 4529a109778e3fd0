/*
 * Sends analytics events, user IDs and deep links to marketing-tool providers, which are chosen
 * from event-key config fetched from the server. Until initializeEventKeys succeeds, events are
 * buffered by title and the newest launch intent is held. On success the providers are built and
 * isInitialized flips; then the user ID is set, the held deep link and buffered events are
 * replayed, and AppLaunch is sent, in that order. Two lifecycle callbacks feed later activity
 * intents in as deep links and send openapp. First-purchase detection relies on persisted purchase
 * histories for each user ID.
 */
package com.callalin.platform.ui.analytics.eventkeys

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationLifeCycleManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.analytics.eventkeys.NXPEventKeys
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Analytics
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProviders

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NUIEventKeys {

    /**
     * Keyed by event title, so a later pre-init event with the same title replaces the earlier
     * one: two PURCHASE calls before init replay only the second one's parameters.
     */
    private val stackedEvent: MutableMap<String, Map<String, Any>> = mutableMapOf()

    /**
     * Null until initialization succeeds, and stays null if getProviders returns null; the
     * provider loops then do nothing.
     */
    private var providers: List<NUIEventKeysProvider>? = null

    /**
     * Holds only the newest intent seen before init; it is handed to deepLink once, during
     * initialization.
     */
    private var deeplinkIntent: Intent? = null

    private var isInitialized = false

    /**
     * Empty means no ID has been given, so getUserIdentifier falls back to another value.
     */
    private var userID: String = ""

    private val lifeCycleCallbackAdapter = object : NXPActivityLifecycleCallbackAdapter() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Before init each created activity overwrites the held intent, so only the last one
            // is replayed; after init each activity's intent is forwarded at once.
            if (!isInitialized) {
                deeplinkIntent = activity.intent
            } else {
                deepLink(activity.applicationContext, activity.intent)
            }
        }
    }

    private val applicationLifecycleCallback =
        NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks { app ->
            CoroutineScope(Dispatchers.Main).launch {

                // Returning here means an openapp before providers exist is dropped rather than
                // buffered by trackingEvent.
                if (providers.isNullOrEmpty()) {
                    return@launch
                }

                ToyLog.it(Analytics.EVENT_KEYS, NXPIntegrationTestCode.EventKeys, "ApplicationLifecycle open")

                val session = NXToySessionManager.getInstance().validSession

                val flagNXSession = if (session != null) {
                    "AccessToken"
                } else {
                    "none"
                }

                trackingEvent(
                    app,
                    "openapp",
                    mapOf(
                        "toyserviceid" to NXPApplicationConfigManager.getInstance().serviceId,
                        "apppushflag" to NotificationManagerCompat.from(app)
                            .areNotificationsEnabled().toString(),
                        "flag_nxsession" to flagNXSession
                    )
                )
            }
        }

    /**
     * Runs on the object's first access, so application lifecycle callbacks before that point are
     * not seen.
     */
    init {
        NXPApplicationLifeCycleManager.getInstance()
            .addApplicationLifecycleCallbacks(applicationLifecycleCallback)
    }

    /**
     * Registering the activity callback first lets activities created after init forward their
     * intents as deep links.
     */
    internal suspend fun initializeEventKeys(context: Context) {

        // 초기화된 후에 생성된 액티비티에 대해 Deeplink 전송
        NXPActivityLifecycleCallbackManager.getInstance()
            .addActivityLifecycleCallbacks(lifeCycleCallbackAdapter)

        //applicationId 최신화
        NXToyCommonPreferenceController.getInstance()
            .appId = NXPackageUtil.getApplicationId(context)

        //eventKeys 세팅
        NXPEventKeys().getEventKeys().onSuccess {
            // A non-success code leaves isInitialized false, so events keep buffering and deep
            // links keep being held.
            if (it.errorCode != NXToyErrorCode.SUCCESS.code) {
                ToyLog.e(Analytics.EVENT_KEYS, "initializeEventKeys getEventInfo failed : errorCode is ${it.errorCode}")
                return@onSuccess
            }
            NUIEventKeysKeyLoader.setEventKeys(it)
            providers =
                NUIEventKeysProviders.getProviders(it.result?.marketingTool)?.onEach { provider ->
                    provider.initializeEventKeys(context)
                }
            // Must precede the calls below, because deepLink and trackingEvent check this flag and
            // would otherwise store or buffer again.
            isInitialized = true
            // Uses an ID stored by an earlier setUserID call, or else the advertising ID, or else
            // the literal "android_id".
            setUserID(context, getUserIdentifier())
            deepLink(context, deeplinkIntent)
            // Runs before AppLaunch, so buffered events reach the providers first.
            sendStackedEvents(context)

            trackingEvent(
                context, "AppLaunch", mapOf(
                    "toyserviceid" to NXPApplicationConfigManager.getInstance().serviceId,
                    "apppushflag" to NotificationManagerCompat.from(context)
                        .areNotificationsEnabled().toString()
                )
            )

        }.onFailure {
            ToyLog.e(Analytics.EVENT_KEYS, "initializeEventKeys getEventInfo failed : errorCode is ${(it as NXPError).errorCode}")
        }
    }
    /**
     * 이벤트 추적
     *
     * @param applicationContext 애플리케이션 컨텍스트
     * @param eventTitle 이벤트 이름
     * @param parameters 파라미터 맵
     */
    @JvmOverloads
    fun trackingEvent(
        applicationContext: Context,
        eventTitle: String,
        parameters: Map<String, Any> = emptyMap<String, Any>()
    ) {

        if (eventTitle.isBlank()) {
            ToyLog.dd("trackingEvent failed : eventTitle is empty.")
            return
        }

        if (!isInitialized) {
            pushEventToStack(eventTitle, parameters)
            return
        }

        providers?.forEach { provider ->
            provider.trackingEvent(applicationContext, eventTitle, parameters)
        }

        // Exact, case-sensitive match; a PURCHASE also sends 1stPurchase when it is the user's
        // first.
        if (eventTitle == "PURCHASE") {
            trackingFirstPurchaseEvent(applicationContext, parameters)
        }
    }

    /**
     * 최초 결제 이벤트 추적
     *
     * @param context 애플리케이션 컨텍스트
     * @param parameters 파라미터 맵
     */
    private fun trackingFirstPurchaseEvent(context: Context, parameters: Map<String, Any>) {
        // Without a valid session every purchase shares the "0" history key.
        val guid = NXToySessionManager.getInstance().validSession?.userId ?: "0"

        if (!isFirstPurchase(guid)) return

        // Recorded before sending, so a later PURCHASE for the same guid no longer counts as
        // first.
        NXToyCommonPreferenceController.getInstance().setPurchaseHistories(guid, 1)
        ToyLog.it(Analytics.EVENT_KEYS, NXPIntegrationTestCode.EventKeys, "trackingEvent. eventTitle : 1stPurchase")

        providers?.forEach { provider ->
            provider.trackingEvent(
                context,
                "1stPurchase",
                parameters
            )
        }

    }

    /**
     * 구매 내역 설정
     *
     * @param guid 사용자 GUID
     */
    fun setPurchaseHistories(guid: String) {
        // Only marks the history; no event is sent, but a later PURCHASE for this guid will not
        // trigger 1stPurchase.
        if (!isFirstPurchase(guid)) {
            return
        }

        // The write is asynchronous, so an isFirstPurchase check made right after may still see 0.
        CoroutineScope(Dispatchers.IO).launch {
            NXToyCommonPreferenceController.getInstance().setPurchaseHistories(guid, 1)
        }
    }

    /**
     * 사용자 ID 설정
     *
     * @param applicationContext 애플리케이션 컨텍스트
     * @param userID 새로운 사용자 ID
     */
    fun setUserID(applicationContext: Context, userID: String) {
        if (userID.isBlank()) {
            ToyLog.dd("setUserID failed : userID is empty.")
            return
        }

        // Stored even while providers is null, so init can pass it on through getUserIdentifier.
        this.userID = userID

        providers?.forEach { provider ->
            provider.setUserID(applicationContext, userID)
        }
    }

    /**
     * 딥링크 처리
     *
     * @param applicationContext 애플리케이션 컨텍스트
     * @param deeplinkIntent 딥링크 인텐트
     */
    fun deepLink(applicationContext: Context, deeplinkIntent: Intent?) {

        // A null intent also overwrites a held one.
        if (!isInitialized) {
            this.deeplinkIntent = deeplinkIntent
            return
        }

        providers?.forEach { provider ->
            provider.deepLink(applicationContext, deeplinkIntent)
        }
    }

    private fun getUserIdentifier() =
        this.userID.ifBlank {
            // A null or blank advertising ID falls through to the constant.
            NXToyCommonPreferenceController.getInstance().advertisingId.takeIf {
                !it.isNullOrBlank()
            } ?: "android_id"
        }

    // Replayed through trackingEvent, so a buffered PURCHASE also counts for 1stPurchase.
    private fun sendStackedEvents(context: Context) {
        stackedEvent.forEach {
            trackingEvent(context, it.key, it.value)
        }
        // Safe to clear after the loop: isInitialized is already true, so the replayed
        // trackingEvent calls never push back into this map while it is being iterated.
        stackedEvent.clear()
    }

    private fun pushEventToStack(eventTitle: String, parameters: Map<String, Any>) {
        stackedEvent[eventTitle] = parameters
    }

    private fun isFirstPurchase(userId: String): Boolean {
        // 0 means no recorded purchase; any other stored value counts as already purchased.
        return NXToyCommonPreferenceController.getInstance().getPurchaseHistories(userId) == 0
    }
}
