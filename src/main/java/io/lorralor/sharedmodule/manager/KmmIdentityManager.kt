/*
 * Process-wide mutable holder for identity, session and platform settings that other managers read
 * and assign directly. The user code and app test code are chosen by systemType, and an extension
 * adds three toy SDK values as request headers. The debug logger starts as a no-op and can be
 * replaced or reset through setDebugLoggerCallback, and printToyDebugMessage forwards to it.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.http.HeadersBuilder
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmOSType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSDKType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant

object KmmIdentityManager {
    var applicationId: String? = null
    var clientKey: String? = null
    var restAPIKey: String? = null
    var serverUrlStr: String? = null
    var sessionToken: String? = null
    var unHashedScreenName: String? = null
    var sessionTokenCallback: (() -> Unit)? = null
    var firebaseCallback: ((Throwable) -> Unit)? = null
    var systemType: KmmSystemType = KmmSystemType.APP
    var campaignId: String? = null
    var appTestUserCode: String? = null
    var userId: String? = null
    var participant: KmmCampaignParticipant? = null
    var platform: KmmPlatformType = KmmPlatformType.MTK
    var environment: KmmEnvironmentType = KmmEnvironmentType.PROD

    var appNameString = "lorralor"
    var nexon_guid = ""
    var nexon_service_id = ""

    var nexon_streaming_enabled: Boolean = false
    var nexon_np_token: String? = null
    var nexon_continuous_screen_capture_enabled: Boolean = false
    var nexon_in_app_survey_enabled: Boolean = false
    /**
     * Read once from a new Platform instance when this object is first initialized, so later
     * device locale changes are not seen unless reassigned.
     */
    var nexon_toy_locale = Platform().fullLocale
    var nexon_os_type: KmmOSType = KmmOSType.UNDEFINED
    var nexon_pc_sdk_type: KmmSDKType = KmmSDKType.UNDEFINED

    // AlwaysOn
    var nexon_always_on_recording: Boolean = false

    // Logger
    private var debugMessageCallback: (String) -> Unit = { }

    fun setDebugLoggerCallback(callback: ((String) -> Unit)?) {
        // Null restores a no-op, so printToyDebugMessage can call the callback without a null
        // check.
        debugMessageCallback = callback ?: { _: String -> }
    }

    fun printToyDebugMessage(message: String?) {
        if (message == null) return

        debugMessageCallback(message)
    }

    /**
     * Both test system types return the encrypted form of appTestUserCode from KmmUserCodeManager,
     * the toy SDK returns the stored np token, and every other type yields null.
     */
    suspend fun getUserCode(): String? {
        return when(systemType) {
            KmmSystemType.APP_TEST_PATCHER, KmmSystemType.APP_TEST_SDK ->
                KmmUserCodeManager.getEncryptedUserCode(appTestUserCode)
            KmmSystemType.TOY_SDK -> nexon_np_token
            else -> null
        }
    }

    val myUserId get() = userId

    val isNexon get() = platform == KmmPlatformType.NEXON

    val isToyEnabledContinuousScreenCapture get() = nexon_continuous_screen_capture_enabled

    /**
     * The toy SDK uses the in-memory guid; other types read the value saved under fixed preference
     * and key names, giving null when context is not a Context or nothing is stored.
     */
    fun getAppTestUserCode(context: Any?): String? {
        return when(systemType) {
            KmmSystemType.TOY_SDK -> nexon_guid
            else -> Platform().getPersistentStringOnDevice(context, "MTK_APP_TEST_PREFERENCE", "MTK_APP_TEST_USER_CODE")
        }
    }

    /**
     * Declared inside the object, so callers need this object in scope as a receiver, e.g.
     * with(KmmIdentityManager) { headers.setToySdkHeaders() }.
     */
    fun HeadersBuilder.setToySdkHeaders() {
        append("nexon-member-sn", nexon_guid)
        append("nexon-service-id", nexon_service_id)
        append("nexon-toy-locale", nexon_toy_locale)
    }
}
