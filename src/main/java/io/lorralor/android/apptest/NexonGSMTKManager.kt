/*
 * Switches the shared identity object between two modes: reset writes app-mode defaults, while
 * toyInitialize writes the caller's service, user, token, server and feature flags. The remaining
 * methods store the app context and screenshot choice, or pass platform events (activity results,
 * permission results, logs) on to the module's managers.
 */
package io.lorralor.android.apptest

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.lorralor.android.apptest.manager.NexonGSRTCManager
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.utils.KmmPermissionManger.handleDeniedPermissions
import io.lorralor.sharedmodule.utils.KmmUtility

/** The module as the toy SDK switches it on: it sets the identity that the survey calls send. */
object NexonGSMTKManager {
    /**
     * Only setUseSurfaceViewScreenshot changes this; reset and toyInitialize leave it as it is.
     */
    var useSurfaceViewScreenshot = false
        private set

    /** Back to the app's identity, with no toy SDK user or service. */
    fun reset() {
        with(KmmIdentityManager) {
            systemType = KmmSystemType.APP
            platform = KmmPlatformType.MTK
            // Guid and service id are cleared to empty strings, while the other ids go to null.
            nexon_guid = ""
            nexon_service_id = ""
            nexon_np_token = null
            userId = null
            serverUrlStr = null
            appTestUserCode = null
            nexon_streaming_enabled = false
            nexon_in_app_survey_enabled = false
            nexon_continuous_screen_capture_enabled = false
        }
    }

    fun toyInitialize(serviceId: String, guid: String, npToken: String, serverURL: String?, useStreaming: Boolean, useSurvey: Boolean,
                      useScreenshot: Boolean, appTestUserCode: String?, environment: String) {
        with(KmmIdentityManager) {
            systemType = KmmSystemType.TOY_SDK
            platform = KmmPlatformType.NEXON
            nexon_service_id = serviceId
            nexon_guid = guid
            // In this mode the guid also serves as the user id.
            userId = guid
            nexon_np_token = npToken
            serverUrlStr = serverURL
            // The parameter of the same name would otherwise shadow the identity field, hence
            // this.
            this.appTestUserCode = appTestUserCode
            nexon_streaming_enabled = useStreaming
            nexon_in_app_survey_enabled = useSurvey
            nexon_continuous_screen_capture_enabled = useScreenshot
        }
        // Environment is only logged, never stored.
        KmmUtility.printLog("MTK toyInitialize: service $serviceId, environment $environment")
    }

    fun initContext(context: Context) {
        // Must run before NexonGSMTKService.stop, which reads this context.
        MTKApplicationTracker.app = context
    }

    fun setUseSurfaceViewScreenshot(use: Boolean) {
        useSurfaceViewScreenshot = use
    }

    fun handleNXLog(tag: String?, message: String?) {
        KmmUtility.printLog("[$tag] $message")
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        KmmUtility.printLog("onActivityResult $requestCode: $resultCode")
        // Every result is passed on, whatever its request code.
        NexonGSRTCManager.mediaProjectPermissionHandling(requestCode, resultCode, data)
    }

    /** A denied permission is explained in a pop-up that leads to the app's settings. */
    fun onRequestPermissionResult(activity: Activity, requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Null permission names become empty strings, since the handler takes only non-null names.
        activity.handleDeniedPermissions(permissions.map { it ?: "" }.toTypedArray(), grantResults)
    }

    fun setupDebugMessageBlock(block: (String) -> Unit) {
        KmmIdentityManager.setDebugLoggerCallback(block)
    }
}
