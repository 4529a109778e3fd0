/*
 * Checks when MTKManager.initMTKToySDK switches the survey module on and what it then does. The
 * module is switched on only with a session that has a user and a token, together with a usage
 * whose second flag is set. Switching on sets KmmIdentityManager to TOY_SDK with the session's
 * user, the service id and the test server's /lorralor address. From then on, log lines from the
 * host reach the game's string callback. A camera denial on the game's activity opens an MTKPopup
 * whose positive button leads to the app's settings page. A null session returns the module to
 * APP.
 */
package io.lorralor.sdk

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.lorralor.NXPMTKStringCallback
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.google.gson.Gson
import io.lorralor.sdk.common.custom.widget.MTKPopup
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The survey module switched on by the game from the SDK's session and settings. */
@RunWith(RobolectricTestRunner::class)
class MTKManagerTest : SdkTestBase() {
    /**
     * Parses a session from JSON as the SDK would receive it.
     */
    private fun session(json: String) = Gson().fromJson(json, NXToySession::class.java)

    @Test
    fun switchesOnOnlyWithUserTokenServiceAndUsageThenTakesTheHostsEvents() {
        val messages = mutableListOf<String>()
        MTKManager.initialize(game.get(), NXPMTKStringCallback { messages.add(it) }, false)
        val signedIn = session("""{"userId":"u1","npsn":1,"npToken":"t1"}""")

        // Every usage flag is off, so this call leaves the module in APP even with a full session.
        MTKManager.initMTKToySDK(signedIn, LorralorUsage(false, false, false))
        // The usage is right but the session has no npToken, which also leaves the module off.
        MTKManager.initMTKToySDK(session("""{"userId":"u1","npsn":1}"""), LorralorUsage(false, true, false))
        // While the module is off, the host's log is not passed on, so "off" never reaches
        // messages.
        MTKManager.handleNXLog("race", "off")
        assertEquals(KmmSystemType.APP, KmmIdentityManager.systemType)
        assertFalse(messages.any { it.contains("off") })

        MTKManager.initMTKToySDK(signedIn, LorralorUsage(false, true, false))
        assertEquals(KmmSystemType.TOY_SDK, KmmIdentityManager.systemType)
        assertEquals("u1", KmmIdentityManager.nexon_guid)
        assertEquals("kartdrift", KmmIdentityManager.nexon_service_id)
        assertEquals(server.url() + "/lorralor", KmmIdentityManager.serverUrlStr)
        MTKManager.handleNXLog("race", "lap 2")
        // A passed-on log arrives as "[tag] text".
        assertTrue(messages.contains("[race] lap 2"))

        // A denial that reaches the game's activity is explained, with a way to the settings.
        game.get().onRequestPermissionsResult(7, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The popup is a dialog fragment added on the main thread, so the test waits for it.
        EngineHostExample.awaitMain { game.get().supportFragmentManager.fragments.any { it is MTKPopup } }
        val popup = game.get().supportFragmentManager.fragments.filterIsInstance<MTKPopup>().single()
        val dialog = popup.dialog as android.app.AlertDialog
        assertTrue(shadowOf(dialog).message.toString().contains("Camera : to record video answers"))
        // The positive button opens the app-details settings screen for this package, checked
        // below.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(game.get()).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:" + game.get().packageName, settings.dataString)

        // Even with every usage flag on, a null session switches back to APP.
        MTKManager.initMTKToySDK(null, LorralorUsage(true, true, true))
        assertEquals(KmmSystemType.APP, KmmIdentityManager.systemType)
    }
}
