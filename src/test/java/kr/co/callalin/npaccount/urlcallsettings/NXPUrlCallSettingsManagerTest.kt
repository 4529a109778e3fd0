/*
 * Checks NXPUrlCallSettingsManager. getPLCCInfo fetches url settings for a list of placement ids
 * from the server. showPLCC opens a placement according to its "type": the external browser, a
 * custom tab or a web view dialog, or else it answers an error. In the first test, every show call
 * comes after the fetch of the same ids. With no signed-in user, both calls fail before any
 * request is sent.
 */
package kr.co.callalin.npaccount.urlcallsettings

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.example.EngineHostExample
import com.callalin.example.installBrowserWithCustomTabs
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.web.legacy.NUIWebDialogBase
import gameserver.GameServer
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NXPUrlCallSettingsManagerTest {
    private val server = GameServer.start()
    private val game = EngineHostExample.startGame()
    private val activity get() = game.get()
    private val manager = NXPUrlCallSettingsManager.getInstance()

    @After
    fun stop() = server.close()

    /**
     * A session goes into preferences before startSdk only when signedIn is true.
     */
    private fun startSdk(signedIn: Boolean) {
        if (signedIn) {
            activity.getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit()
                .putString("session", """{"userId":"1001","npsn":1001,"type":103}""").commit()
        }
        EngineHostExample.startSdk(activity, server)
    }

    private fun fetch(vararg ids: String): NXPGetUrlCallSettingsResult {
        var result: NXPGetUrlCallSettingsResult? = null
        manager.getPLCCInfo(activity, ids.toList()) { result = it }
        EngineHostExample.awaitMain { result != null }
        return result!!
    }

    /**
     * Runs one main-loop idle, then answer, then returns the listener's result, or null if it has
     * not answered. This lets a test act on the opened screen, such as closing a tab or dialog,
     * before the result is read.
     */
    private fun show(id: String, answer: () -> Unit = {}): NXToyResult? {
        var result: NXToyResult? = null
        manager.showPLCC(activity, id) { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        answer()
        return result
    }

    /**
     * Reads the text of the latest dialog, which must be an NUIAlertDialog.
     */
    private fun alertMessage() = (ShadowDialog.getLatestDialog() as NUIAlertDialog)
        .findViewById<TextView>(R.id.alert_text_contents)!!.text.toString()

    @Test
    fun fetchesThePlacementsAndOpensEachByItsType() {
        startSdk(signedIn = true)
        // Each placement maps to a url and a type; "none" has no entry, so it is asked for but
        // missing from the result.
        server.urlCallSettings["event"] = mapOf("url" to "https://kart.example/event", "type" to "TYPE_BROWSER")
        server.urlCallSettings["notice"] = mapOf("url" to server.url() + "/web/notice", "type" to "TYPE_WEB_VIEW")
        server.urlCallSettings["coupon"] = mapOf("url" to "shop.example/coupon", "type" to "TYPE_BYPASS_AUTH_WEB_VIEW")
        server.urlCallSettings["hologram"] = mapOf("url" to "https://kart.example/3d", "type" to "TYPE_HOLOGRAM")

        val fetched = fetch("event", "notice", "coupon", "hologram", "none")
        assertEquals(NXToyErrorCode.SUCCESS.code, fetched.errorCode)
        assertEquals(listOf("event", "notice", "coupon", "hologram"), fetched.result.urlCallSettings.map { it.placementId })
        // The ids reach the server as one comma-separated query parameter, in the order given.
        assertEquals("event,notice,coupon,hologram,none", server.lastRequest().query["placementIds"])

        // No browser: the alert, and the listener hears so.
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_BROWSER_NOT_FOUND.code, show("event")!!.errorCode)
        assertEquals(activity.getString(R.string.npres_url_call_settings_browser_not_found), alertMessage())
        // The coupon's bypass-auth web view type needs a custom tab, so with no browser it answers
        // CUSTOM_TAB_NOT_SUPPORTED.
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.code, show("coupon")!!.errorCode)

        // From here a browser with custom tabs is installed, so the browser and tab types can
        // succeed.
        installBrowserWithCustomTabs(activity)

        assertEquals(NXToyErrorCode.SUCCESS.code, show("event")!!.errorCode)
        assertEquals("https://kart.example/event", shadowOf(activity).nextStartedActivity.dataString)

        val tabResult = show("coupon") {
            val tab = shadowOf(activity).nextStartedActivityForResult
            assertEquals("org.browser" to "https://shop.example/coupon", tab.intent.`package` to tab.intent.dataString)
            shadowOf(activity).receiveResult(tab.intent, Activity.RESULT_CANCELED, null)
        }
        assertEquals(NXToyErrorCode.SUCCESS.code, tabResult!!.errorCode)

        val webResult = show("notice") {
            // The web view type opens an NUIWebDialogBase that loads the url; clicking its close
            // button makes the listener answer SUCCESS.
            val dialog = activity.fragmentManager.fragments.filterIsInstance<NUIWebDialogBase>().last()
            assertEquals(server.url() + "/web/notice", shadowOf(dialog.currentWebView.webView).lastLoadedUrl)
            dialog.dialog.findViewById<View>(R.id.web_close)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(NXToyErrorCode.SUCCESS.code, webResult!!.errorCode)

        // An unknown type answers its error, and a placement with no settings has no data.
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_LINK_TYPE.code, show("hologram")!!.errorCode)
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.code, show("none")!!.errorCode)
    }

    @Test
    fun refusesWithoutASignedInUser() {
        startSdk(signedIn = false)
        // With no session, both calls answer TOYSERVER_AUTH_NOT_VALID, and the server records no
        // request at all.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, fetch("event").errorCode)
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, show("event")!!.errorCode)
        assertTrue(server.requests.isEmpty())
    }
}
