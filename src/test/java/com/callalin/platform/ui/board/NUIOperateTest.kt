/*
 * Tests NUIOperate's board and consent features on the game activity from SdkTestBase: the batch
 * notice web dialog, the consent popup, the consent list, and the suspend calls that set and read
 * consent per placement. signIn writes a session into shared preferences and initializes the
 * session manager again, so a test that needs a user calls it first. Each UI test shows a dialog,
 * runs a frame, takes the newest dialog of a type and checks what the server recorded after a
 * click.
 */
package com.callalin.platform.ui.board

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.legacy.NUIWebDialogBase
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NUIOperateTest : SdkTestBase() {
    /**
     * A getter, so game is read again each time activity is used.
     */
    private val activity get() = game.get()

    /** Runs the main thread a frame on, so that views and bindings are drawn. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Unlike the terms test's helper, this one does not idle; callers idle before they call it.
     */
    private inline fun <reified T> shown(): T = activity.fragmentManager.fragments.filterIsInstance<T>().last()

    /** Signs the user in (or out, with null), as sign-in stores the session. */
    private fun signIn(userId: String?) {
        // commit writes synchronously, so the value is stored before initialize reads it; "{}" is
        // a session with no user.
        activity.getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit()
            .putString("session", if (userId == null) "{}" else """{"userId":"$userId","npsn":1001}""").commit()
        NXToySessionManager.getInstance().initialize(activity)
    }

    @Test
    @Config(qualifiers = "night")
    fun batchNoticeShowsItsPageInDarkModeClosesAndIsFetched() {
        var closedWith: String? = null
        NUIOperate.showBatchNotice(activity) { startUrl, _ -> closedWith = startUrl }
        idle()
        val dialog = shown<NUIBatchNoticeDialog>()
        val url = shadowOf(dialog.currentWebView.webView).lastLoadedUrl
        val locale = NUILocaleManager.getLocale().getLocaleCode()
        // The URL is built from the server's base, the game id, the current locale code and the
        // theme.
        assertEquals("${server.url()}/board/batch-notice?gid=kartdrift&locale=$locale&theme=dark", url)
        // The page is fetched for real and must contain the dark style string.
        assertTrue(URL(url).readText().contains("#121212"))

        dialog.dialog.findViewById<View>(R.id.btn_close)!!.performClick()
        idle()
        // Closing hands back the URL the dialog started on.
        assertEquals(url, closedWith)

        server.batchNotices.add(5L)
        // awaitCallback turns the callback into a Result. Id 5 was just added to the server, so it
        // exists, and 6 was not, so it does not.
        assertEquals(true, awaitCallback<NXPExistBatchNoticeResponse> { NUIOperate.fetchBatchNotice(5L, it) }.getOrThrow().exist)
        assertEquals(false, awaitCallback<NXPExistBatchNoticeResponse> { NUIOperate.fetchBatchNotice(6L, it) }.getOrThrow().exist)
    }

    @Test
    fun consentPopupNeedsASessionShowsAndSendsTheAnswer() {
        val failures = mutableListOf<Int>()
        val states = mutableListOf<Pair<Int?, String?>>()
        // Reused twice: states gathers each (type, hash) answer, failures gathers error codes.
        val show = { NUIOperate.showUserConsentPopup(activity, "marketing", { type, hash -> states += type to hash }, { failures += it.code }) }
        show()
        // With no session the popup fails with auth-not-valid before anything is shown.
        assertEquals(listOf(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code), failures)

        signIn("70011")
        server.consentPopups["marketing"] = mapOf("button_type" to "2", "content_hash" to "h1", "contents_info" to
            mapOf("title" to "Game news", "contents" to "News of events by push.", "confirm_button_name" to "Agree"))
        show()
        // The popup appears only after its config has been fetched, so the test waits for the
        // fragment.
        EngineHostExample.awaitMain { activity.fragmentManager.fragments.any { it is NUIUserConsentDialog } }
        idle()
        val dialog = shown<NUIUserConsentDialog>().dialog
        assertEquals("Game news", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("Agree", dialog.findViewById<TextView>(R.id.btn_positive)!!.text.toString())

        dialog.findViewById<View>(R.id.btn_negative)!!.performClick()
        EngineHostExample.awaitMain { states.isNotEmpty() }
        assertEquals(listOf(NXPUserConsentAgreementStatus.Disagree.value to "h1"), states)
        // The negative button sends Disagree with the content hash, and the server stores false
        // under "userId/placement".
        assertEquals(false, server.consents["70011/marketing"])
    }

    @Test
    fun consentListShowsEachItemWithItsSwitchOrLinkAndASwitchSendsItsState() {
        signIn("70012")
        val privacy = server.url() + "/web/privacy"
        // The first item has buttonType 2 and agreement 1, the second buttonType 3 and an external
        // link; the asserts below show a switch row and a link row.
        NUIOperate.showUserConsentList(activity, "Consents", """[
            {"placementCode":"marketing","description":"News of events","buttonType":2,"agreement":1,"buttonName":"Game news"},
            {"externalLink":"$privacy","placementCode":"privacy","buttonType":3,"agreement":0,"buttonName":"Privacy policy"}]""")
        idle()
        val list = shown<NUIUserConsentListDialog>().dialog.findViewById<RecyclerView>(R.id.consent_list)!!
        // A RecyclerView creates its view holders only at layout, so
        // findViewHolderForAdapterPosition would return null without this measure and layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        idle()
        val switchRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        val switch = switchRow.findViewById<Switch>(R.id.switch_user_agreement)!!
        // agreement 1 shows as a checked, enabled switch.
        assertTrue(switch.isChecked && switch.isEnabled)
        assertEquals(View.GONE, switchRow.findViewById<View>(R.id.tv_external_link)!!.visibility)
        val linkRow = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.GONE, linkRow.findViewById<View>(R.id.switch_user_agreement)!!.visibility)
        assertEquals("Privacy policy", linkRow.findViewById<TextView>(R.id.tv_external_link)!!.text.toString())

        // The click turns the switch off, and that state is sent for this user and placement.
        switch.performClick()
        EngineHostExample.awaitMain { server.consents.containsKey("70012/marketing") }
        assertEquals(false, server.consents["70012/marketing"])

        linkRow.findViewById<View>(R.id.tv_external_link)!!.performClick()
        idle()
        // The link row opens a web dialog on the item's externalLink.
        assertEquals(privacy, shadowOf(shown<NUIWebDialogBase>().currentWebView.webView).lastLoadedUrl)
    }

    @Test
    fun consentStateIsSentAndReadInTheRightFieldsPerPlacement() = runBlocking {
        signIn("70013")
        val country = NUILocaleManager.getCountry().getCountryCode()
        assertEquals(true, NUIOperate.setUserConsentState("marketing", true).getOrThrow().isConsent)
        // The set call puts the game id, country, user id and placement in its JSON body.
        val sent = JSONObject(String(server.lastRequest().body))
        assertEquals(listOf("kartdrift", country, "70013", "marketing"),
            listOf(sent.get("serviceCode"), sent.get("countryCode"), sent.get("userId"), sent.get("placementCode")))
        assertEquals(false, NUIOperate.setUserConsentState("event_reward", false).getOrThrow().isConsent)

        // Each placement keeps its own state.
        assertEquals(true, NUIOperate.getUserConsentState("marketing").getOrThrow().isConsent)
        // The get call sends the same four fields as query parameters.
        val asked = server.lastRequest().query
        assertEquals(listOf("kartdrift", country, "70013", "marketing"),
            listOf(asked["serviceCode"], asked["countryCode"], asked["userId"], asked["placementCode"]))
        // event_reward was set to false, apart from marketing's true.
        assertEquals(false, NUIOperate.getUserConsentState("event_reward").getOrThrow().isConsent)

        // Signed out, the server refuses: that reads as an invalid session.
        signIn(null)
        val error = NUIOperate.getUserConsentState("marketing").exceptionOrNull() as NXPError
        // getUserConsentStateErrorResult maps the server's refusal to the auth-not-valid code.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, NUIOperate.getUserConsentStateErrorResult(activity, error).code)
    }
}
