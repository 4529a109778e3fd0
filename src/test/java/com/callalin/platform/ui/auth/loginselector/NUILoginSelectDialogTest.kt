/*
 * Tests NUILoginSelectDialog as the auth manager shows it, through to the server's login
 * endpoints. show opens the selector for the given types and keeps the newest dialog. tap clicks a
 * provider cell found by its tag, either in the NexonPlay row or in the main grid. loginNaver sets
 * the server's account state and the Naver account, taps Naver, and waits until the login request
 * is seen and the progress overlay is gone. Results from every close collect in results, and error
 * routing is read from ShadowDialog's latest popup and the selector's own layout.
 */
package com.callalin.platform.ui.auth.loginselector

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.core_ktx.service.NXPService
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import com.callalin.platform.ui.web.legacy.NUIWebDialog
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil
import com.navercorp.nid.NaverIdLoginSDK
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The login selector, through the SDK's delegate and auth manager to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NUILoginSelectDialogTest : SdkTestBase() {
    private val results = mutableListOf<NXToyResult>()
    private lateinit var dialog: NUILoginSelectDialog

    private fun show(vararg types: NXPLoginType) {
        NXToyAuthManager.getInstance().showLoginSelector(game.get(), types.map { it.value }) { results += it }
        shadowOf(Looper.getMainLooper()).idle()
        dialog = game.get().fragmentManager.fragments.filterIsInstance<NUILoginSelectDialog>().last()
    }

    /**
     * Looks views up through the dialog's binding root; requireViewById fails the test when the id
     * is missing.
     */
    private fun view(id: Int): View = dialog.binding.root.requireViewById<View>(id)

    private fun tap(type: NXPLoginType) {
        // NexonPlay has its own row outside the main grid, so its cell is looked up there; every
        // cell is tagged with its login type value.
        val grid = view(if (type == NXPLoginType.LoginTypeNexonPlay) R.id.nexonPlayContainer else R.id.midContainer) as RecyclerView
        grid.findViewWithTag<View>(type.value).performClick()
    }

    /** Taps the Naver button as the Naver user of memberId whose account the service holds in state. */
    private fun loginNaver(memberId: String, state: AuthErrorCode?) {
        // A null state leaves the server's account state for this member as it was.
        state?.let { server.auth.accountStates[memberId] = it.value }
        // The member id also appears in the login request body, which is what the first wait below
        // matches.
        NaverIdLoginSDK.chooseAccount(memberId, "$memberId@naver.example")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guard
        tap(NXPLoginType.LoginTypeNaver)
        EngineHostExample.awaitMain { server.requests.any { it.path == "/bolt/auth/login" && String(it.body).contains(memberId) } }
        // Waiting for the progress overlay to clear means the selector has finished handling the
        // login answer before anything is checked.
        EngineHostExample.awaitMain { dialog.isShowingProgress().not() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTheMembershipGridAndSignsInAGuest() {
        show(NXPLoginType.LoginTypeGuest, NXPLoginType.LoginTypeNaver, NXPLoginType.LoginTypeNexonPlay)
        // Three types are passed but the main grid holds two, because NexonPlay gets its own row.
        assertEquals(2, (view(R.id.midContainer) as RecyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, view(R.id.nexonPlayContainer).visibility)
        assertEquals(View.VISIBLE, view(R.id.login_title_image).visibility) // KRPC shows the CI
        assertEquals(View.GONE, view(R.id.login_selector_terms_policy_layout).visibility)

        tap(NXPLoginType.LoginTypeGuest)
        EngineHostExample.awaitMain { results.isNotEmpty() }
        assertEquals(NXToyErrorCode.SUCCESS.code, results.single().errorCode)
        val userId = NXToySessionManager.getInstance().session.userId
        // The server holds a token for the new session's user id, so the guest login reached the
        // server.
        assertTrue(server.auth.tokens.containsKey(userId))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)

        // Without NexonPlay in the list, no NexonPlay row; back answers a cancel.
        show(NXPLoginType.LoginTypeGuest)
        assertEquals(View.GONE, view(R.id.nexonPlayContainer).visibility)
        // The divider is hidden together with the NexonPlay row.
        assertEquals(View.GONE, view(R.id.divider_layout).visibility)
        dialog.onBackPressed()
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.code, results.last().errorCode)
    }

    @Test
    fun errorsGoWhereTheSelectorRoutesThem() {
        show(NXPLoginType.LoginTypeNaver)

        // A banned account sees the error popup, with the login buttons usable again behind it.
        loginNaver("banned", AuthErrorCode.AuthBannedUser)
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        // The popup shows the message with the error code appended in parentheses.
        assertEquals("The account needs attention(3010)", alert.findViewById<TextView>(R.id.alert_text_contents)!!.text.toString())
        assertEquals(View.VISIBLE, view(R.id.loginSelectLayout).visibility)
        alert.dismiss()

        // Identity-verification block: the ban handler's popup shows the service's text.
        loginNaver("blocked", AuthErrorCode.NsrrsBlockIdentityVerification)
        // Unlike the banned case, this popup shows the text with no code after it.
        assertEquals("The account needs attention",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_text_contents)!!.text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        // Neither block has closed the selector, so no result has been delivered yet.
        assertTrue(results.isEmpty())
        assertEquals(View.VISIBLE, view(R.id.loginSelectLayout).visibility)

        // Pending authentication is retried by itself and signs in.
        loginNaver("pending", AuthErrorCode.NeedAuth)
        EngineHostExample.awaitMain { results.isNotEmpty() }
        assertEquals(NXToyErrorCode.SUCCESS.code, results.single().errorCode)
        // The success comes after the client has called /bolt/auth/pending, not from the first
        // login request.
        assertTrue(server.requests.any { it.path == "/bolt/auth/pending" })

        // A common block is passed through and closes the selector.
        show(NXPLoginType.LoginTypeNaver)
        // Runs on a newly shown selector.
        loginNaver("common", AuthErrorCode.NsrrsCommonBlock)
        EngineHostExample.awaitMain { results.size == 2 }
        // The result carries the server's error code unchanged.
        assertEquals(AuthErrorCode.NsrrsCommonBlock.value, results.last().errorCode)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun arenaTermsAndPolicyLinksOpenTheirPagesInTheWebDialog() {
        // With the ARENA environment the selector shows the terms-and-policy link checked here.
        NXPService.bindService { NXPAuthenticationEnvironment.ARENA }
        show(NXPLoginType.LoginTypeGuest)
        val link = view(R.id.tvTermsAndPrivacyPolicyLink) as TextView
        val text = link.text as Spanned
        // Sorting by start position pairs the first span with the terms URL and the second with
        // the policy URL.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        for ((span, page) in spans.zip(listOf(NXPArenaUtil.getTermURL(), NXPArenaUtil.getPolicyURL()))) {
            span.onClick(link)
            shadowOf(Looper.getMainLooper()).idle()
            val web = game.get().fragmentManager.fragments.filterIsInstance<NUIWebDialog>().last()
            // The web view's last loaded URL shows which page the link opened.
            assertEquals(page, shadowOf(web.currentWebView.webView).lastLoadedUrl)
            // Dismissing and then running the looper removes this web dialog before the next link
            // opens one.
            web.dismiss()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun historyButtonOpensTheLoginHistory() {
        show(NXPLoginType.LoginTypeGuest)
        // A guest sign-in first gives the history an entry to list.
        tap(NXPLoginType.LoginTypeGuest)
        EngineHostExample.awaitMain { results.isNotEmpty() }
        show(NXPLoginType.LoginTypeGuest)
        view(R.id.btnLoginHistory).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The history dialog is found by the tag it is added under.
        val history = game.get().fragmentManager.findFragmentByTag("NPDialogBase") as NXPLoginHistoryDialog
        // The list starts with Guest, the login just made.
        assertTrue(history.view!!.findViewById<TextView>(R.id.loginHistoryList)!!.text.startsWith("Guest"))
    }
}
