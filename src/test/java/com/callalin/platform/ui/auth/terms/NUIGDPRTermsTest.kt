/*
 * Exercises the terms flow against the test server. @Before seeds three terms, two required and
 * one optional, and signs in as a guest. Each test then fetches the list, opens a dialog through
 * NXPTerms and works its rows and buttons. Every SDK callback adds to one shared results list:
 * setup clears it after sign-in, and termsList takes its first entry off, so each test's asserts
 * see only its own results. Dialogs are found as the newest fragment of a type after the main
 * looper idles, and clicks first wait a second to get past the double-tap guard.
 */
package com.callalin.platform.ui.auth.terms

import android.app.DialogFragment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.interfaces.NXPTerms
import com.callalin.platform.ui.auth.terms.view.NUIRichContentTermsAgreementDialog
import com.callalin.platform.ui.auth.terms.view.NUITermsOfPolicyDialog
import com.callalin.platform.ui.web.legacy.NUIWebDialog
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult
import kr.co.callalin.npaccount.auth.result.NXToyTermListResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The SDK's terms: the terms dialog and the policy dialog, through the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NUIGDPRTermsTest : SdkTestBase() {
    /**
     * Filled by every callback in the order the callbacks run; tests read single() or last() from
     * it.
     */
    private val results = mutableListOf<NXToyResult>()
    /**
     * The guest's user id, used as the key into the server's agreed-terms and token maps.
     */
    private lateinit var guid: String

    @Before
    fun signInWithTerms() {
        // Terms 1 and 2 are required and 3 is optional; each points to a page on the server, so
        // its link has something to load.
        for ((id, optional) in listOf(1 to false, 2 to false, 3 to true)) {
            server.terms.terms += JSONObject().put("termID", id).put("title", "Term $id")
                .put("contentsURL", server.url() + "/web/term$id").put("isOptional", optional)
        }
        // A null login result makes the !! throw, which fails setup before any test runs.
        NXToyAuthManager.getInstance().loginWithType(game.get(), NXPLoginType.LoginTypeGuest.value) { results += it!! }
        EngineHostExample.awaitMain { results.isNotEmpty() }
        guid = NXToySessionManager.getInstance().session.userId
        // Cleared so the login result is not taken for a terms result.
        results.clear()
    }

    /**
     * Asks for the list, waits for the callback and removes that result; the cast throws if
     * something else was first in the list. toMutableList copies the list but not the terms, so
     * isAgree flags set by the dialog are seen on these objects.
     */
    private fun termsList(): MutableList<NXToyTerm> {
        NXPTerms.getInstance().getTermsList { results += it }
        EngineHostExample.awaitMain { results.isNotEmpty() }
        return (results.removeAt(0) as NXToyTermListResult).terms.toMutableList()
    }

    /**
     * Idling first commits pending fragment transactions; last() throws if no dialog of the type
     * has been added.
     */
    private inline fun <reified T : DialogFragment> shown(): T {
        shadowOf(Looper.getMainLooper()).idle()
        return game.get().fragmentManager.fragments.filterIsInstance<T>().last()
    }

    private fun DialogFragment.click(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guard
        view!!.requireViewById<View>(id).performClick()
    }

    /**
     * Child 0 is the description, so term i is child i + 1. getChildAt only reaches rows that are
     * laid out.
     */
    private fun DialogFragment.row(index: Int): View =
        view!!.requireViewById<RecyclerView>(R.id.termsRecyclerView).getChildAt(index + 1) // after the description

    @Test
    fun showListsTheTermsAndAgreesToAllWithANewToken() {
        val terms = termsList()
        val tokens = mutableListOf<String>()
        // The last lambda receives the token that the agreement hands back; it is checked below
        // against the server's token for this user.
        NXPTerms.getInstance().show(game.get(), terms, true, null, { results += it }) { tokens += it }
        val dialog = shown<NUIRichContentTermsAgreementDialog>()
        // One item of the adapter is the description, so the three terms give a count of 4.
        assertEquals(3, dialog.view!!.requireViewById<RecyclerView>(R.id.termsRecyclerView).adapter!!.itemCount - 1)

        // A term's link opens its page in the web dialog.
        dialog.row(0).requireViewById<View>(R.id.termsLink).performClick()
        // shown() idles first, so the link click has added the web dialog; dismissing it returns
        // to the terms.
        assertTrue(shown<NUIWebDialog>().isAdded)
        shown<NUIWebDialog>().dismiss()

        // Cancel asks first; "Cancel" in the alert keeps the terms open.
        dialog.onBackPressed()
        // The newest dialog is the cancel alert. Its negative button closes only the alert, so the
        // terms stay and no result is sent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_btn_negative)!!.performClick()
        assertTrue(dialog.isAdded && results.isEmpty())

        // The filled button agrees to every term, the optional term 3 included, as the server's
        // set {1, 2, 3} below shows.
        dialog.click(R.id.filledButton)
        EngineHostExample.awaitMain { results.isNotEmpty() }
        assertTrue(results.single() is NXToyAgreeTermResult)
        assertEquals(NXToyErrorCode.SUCCESS.code, results.single().errorCode)
        assertTrue(terms.all { it.isAgree })
        assertEquals(setOf(1, 2, 3), server.terms.agreed[guid])
        assertEquals(server.auth.tokens[guid], tokens.single())
        // The dialog removes itself after the result, and an idle commits that before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun startIsEnabledOnceTheRequiredTermsAreCheckedAndAgreesToTheCheckedOnes() {
        val terms = termsList()
        // No token callback here, so only the result reports the agreement.
        NXPTerms.getInstance().show(game.get(), terms, false, null, { results += it }, null)
        val dialog = shown<NUIRichContentTermsAgreementDialog>()
        val start = dialog.view!!.requireViewById<View>(R.id.outlinedButton)
        // The start button stays disabled until both required rows are checked; one of them is not
        // enough.
        assertFalse(start.isEnabled)
        dialog.row(0).requireViewById<CheckBox>(R.id.termsCheckBox).performClick()
        assertFalse(start.isEnabled)
        dialog.row(1).requireViewById<CheckBox>(R.id.termsCheckBox).performClick()
        assertTrue(start.isEnabled)
        dialog.click(R.id.outlinedButton)
        EngineHostExample.awaitMain { results.isNotEmpty() }
        assertEquals(NXToyErrorCode.SUCCESS.code, results.single().errorCode)
        // Terms 1 and 2 were checked and term 3 was not, so only 1 and 2 reach the server.
        assertEquals(listOf(true, true, false), terms.map { it.isAgree })
        assertEquals(setOf(1, 2), server.terms.agreed[guid])
    }

    @Test
    fun policyDialogValidatesAndAgreesWithoutATokenUpdate() {
        // Terms 1 and 2 are already agreed, so a fetched list shows only the new term 4 as open.
        server.terms.agreed[guid] = mutableSetOf(1, 2)
        // Term 4 is required and has no contents URL.
        server.terms.terms += JSONObject().put("termID", 4).put("title", "Policy").put("isOptional", false)
        // Saved so the test can prove that the policy path leaves the token as it was.
        val token = server.auth.tokens[guid]
        val terms = termsList()
        val policy = terms.filter { it.termID == 4 }
        // Only term 4 is shown, but the full list goes in as well.
        NXPTerms.getInstance().showTermsAgreementDialogForPolicy(game.get(), policy, terms) { results += it }
        val dialog = shown<NUITermsOfPolicyDialog>()

        // Not checked yet: the dialog stays open with no call.
        dialog.click(R.id.filledButton)
        assertTrue(dialog.isAdded)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the toast's time, so later toasts show
        assertFalse(server.requests.any { it.path == "/bolt/auth/terms/agree" })

        dialog.row(0).requireViewById<CheckBox>(R.id.termsCheckBox).performClick()
        dialog.click(R.id.filledButton)
        EngineHostExample.awaitMain { results.isNotEmpty() }
        assertEquals(NXToyErrorCode.SUCCESS.code, results.single().errorCode)
        // The server adds 4 to the 1 and 2 it already held.
        assertEquals(setOf(1, 2, 4), server.terms.agreed[guid])
        assertEquals(token, server.auth.tokens[guid])

        // Disagree answers a cancel.
        NXPTerms.getInstance().showTermsAgreementDialogForPolicy(game.get(), policy, terms) { results += it }
        shown<NUITermsOfPolicyDialog>().click(R.id.outlinedButton)
        // The outlined button is the disagree. The earlier success is still first in results, so
        // last() is the cancel.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.code, results.last().errorCode)
    }
}
