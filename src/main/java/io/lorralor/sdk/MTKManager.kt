/*
 * Guards calls into NexonGSMTKManager with two flags. initialize preloads the library class, hands
 * over the context and debug callback, and sets isLoaded. initMTKToySDK then calls toyInitialize
 * with session and config values only when the guid, token and serviceId are present and the usage
 * allows it, and sets isActivated. Log, activity-result and permission forwarding are dropped
 * until activated, so initialize must come before initMTKToySDK.
 */
package io.lorralor.sdk

import android.app.Activity
import android.content.Intent

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.lorralor.NXPMTKStringCallback

import io.lorralor.android.apptest.NexonGSMTKManager

object MTKManager {
    private var isLoaded = false
    private var isActivated = false

    fun initMTKToySDK(session: NXToySession?, lorralorUsage: LorralorUsage) {
        // The reset happens on every call, even one that then returns early, so a null session or
        // an unloaded library leaves the SDK reset and deactivated.
        NexonGSMTKManager.reset()

        if (!isLoaded || session == null) {
            isActivated = false
            return
        }
        
        val serviceId = NXPApplicationConfigManager.getInstance().serviceId
        val guid = session.userId
        val npToken = session.npToken
        val serverURL = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Lorralor)
        val environment = getEnv()

        // The npToken is masked in the log; the other values are printed as is.
        ToyLog.dd("MTKSDK - toyInitialize (serviceId : ${serviceId}, guid : ${guid}, npToken : ***, serverURL : ${serverURL}, lorralorUsage : ${lorralorUsage}, environment : ${environment})")

        if (guid != null && npToken != null && serviceId != "" && lorralorUsage.serviceAvailable()) {
            NexonGSMTKManager.toyInitialize(serviceId, guid, npToken, serverURL, lorralorUsage.useStreaming, lorralorUsage.useSurvey, lorralorUsage.useScreenshot, null, environment)
            isActivated = true
        }
    }

    /**
     * With initialize set to false, the class is only looked up, not initialised; if it is absent
     * the exception escapes before isLoaded is set.
     */
    @Throws(ClassNotFoundException::class)
    fun initialize(activity: Activity, callback: NXPMTKStringCallback?, useSurfaceViewScreenshot: Boolean) {
        val appContext = activity.applicationContext

        // library 클래스를 미리 로딩 해둠.
        Class.forName("io.lorralor.android.apptest.NexonGSMTKManager", false, appContext.classLoader)

        NexonGSMTKManager.initContext(appContext)
        NexonGSMTKManager.setUseSurfaceViewScreenshot(useSurfaceViewScreenshot)

        setupDebugMessageBlock(callback)

        isLoaded = true
    }

    fun handleNXLog(tag: String?, message: String?) {
        if (!isActivated) return

        NexonGSMTKManager.handleNXLog(tag, message)
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isActivated) return

        NexonGSMTKManager.onActivityResult(activity!!, requestCode, resultCode, data)
    }

    fun onRequestPermissionResult(activity: Activity?, requestCode: Int, permissions: Array<String?>, grantResults: IntArray?) {
        if (!isActivated) return

        NexonGSMTKManager.onRequestPermissionResult(activity!!, requestCode, permissions, grantResults!!)
    }

    fun setupDebugMessageBlock(callback: NXPMTKStringCallback?) {
        // A null callback leaves whatever debug block was set before unchanged.
        callback ?: return

        NexonGSMTKManager.setupDebugMessageBlock { message -> callback.op(message) }
    }

    /**
     * Only the Live environment maps to "prod"; every other environment maps to "debug".
     */
    private fun getEnv(): String =
        if (NXPApplicationConfigManager.getInstance().serverEnvironment == NXPApplicationConfigInterface.ServerEnvironment.Live) "prod" else "debug"
}
