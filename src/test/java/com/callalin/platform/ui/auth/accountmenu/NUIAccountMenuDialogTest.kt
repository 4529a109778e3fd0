/*
 * Tests NUIAccountMenuDialog with a guest signed in before each test, working through its real
 * views on Robolectric's main looper. show opens the menu for the given login types and keeps the
 * newest menu fragment. view finds a view inside it, and click waits past the double-tap guard,
 * taps, then runs the queued main-thread work. Every result the menu returns is appended to
 * results, so assertions use single or last depending on how many closes came earlier. bindBeanfun
 * rewrites the stored session to switch whether the guest counts as bound.
 */
package com.callalin.platform.ui.auth.accountmenu

import android.graphics.Typeface
import beanfun.BeanfunSignIn
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.core_ktx.service.NXPService
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The account menu: the Gamania screen and the change-account screen, with a signed-in guest. */
@RunWith(RobolectricTestRunner::class)
class NUIAccountMenuDialogTest : SdkTestBase() {
    private val results = mutableListOf<NXToyResult>()
    private lateinit var dialog: NUIAccountMenuDialog

    @Before
    fun signInAGuest() {
        // Signs in through the auth manager and waits for the answer, then clears results so tests
        // count only the menu's own results.
        NXToyAuthManager.getInstance().loginWithType(game.get(), NXPLoginType.LoginTypeGuest.value) { results += it!! }
        EngineHostExample.awaitMain { results.isNotEmpty() }
        results.clear()
    }

    private fun show(vararg types: NXPLoginType) {
        NUIAccountMenuDialog.show(game.get(), types.map { it.value }) { results += it }
        shadowOf(Looper.getMainLooper()).idle()
        // last takes the menu just shown when a test opens several in turn.
        dialog = game.get().fragmentManager.fragments.filterIsInstance<NUIAccountMenuDialog>().last()
    }

    /**
     * requireViewById throws when the id is not in the dialog's layout, so a missing view fails
     * the test at the lookup.
     */
    private fun view(id: Int): View = dialog.view!!.requireViewById(id)

    private fun click(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guard
        view(id).performClick()
        // Runs what the click posted, such as screen switches and dismissals, before the test
        // checks views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Keeps the signed-in session as the service would describe it, bound to Beanfun or not. */
    private fun bindBeanfun(bound: Boolean) {
        // Copies the current ids, token and type so that only isBindBeanfun and displayName
        // change; the session stays the signed-in guest.
        val session = NXToySessionManager.getInstance().session
        NXToySessionManager.getInstance().updateSession(
            JSONObject().put("userId", session.userId).put("npsn", session.npsn).put("npToken", session.npToken)
                .put("type", session.type).put("isBindBeanfun", bound).put("displayName", "Mina").toString()
        )
    }

    @Test
    fun gamaniaScreenShowsTheAccountAndAnswersItsButtons() {
        // Binds the service to the GAMANIA environment before the menu opens, for the Gamania
        // screen checked here.
        NXPService.bindService { NXPAuthenticationEnvironment.GAMANIA }
        bindBeanfun(true)
        show(NXPLoginType.LoginTypeGuest)
        // A guest bound to Beanfun is shown as Beanfun, the name bold up to the text's end.
        val text = (view(R.id.account_menu_login_type_text) as TextView).text as Spanned
        assertEquals("Beanfun account: Mina", text.toString())
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        // The bold span runs from 17 to 21: the label "Beanfun account: " is 17 characters, and
        // the four letters of Mina follow.
        assertEquals(17 to 21, text.getSpanStart(bold) to text.getSpanEnd(bold))
        assertEquals(R.drawable.ic_account_gamania, shadowOf((view(R.id.account_menu_login_type_icon) as ImageView).drawable).createdFromResId)
        // The guest is already bound, so the link button is hidden.
        assertEquals(View.GONE, view(R.id.account_menu_link_beanfun_account_btn).visibility)

        // Change account goes to the change screen; back there returns to this screen.
        click(R.id.account_menu_change_account_btn)
        assertEquals(View.VISIBLE, view(R.id.midContainer).visibility)
        click(R.id.backBtn)
        assertEquals(View.VISIBLE, view(R.id.account_menu_change_account_btn).visibility)

        // Back closes the menu with a cancel.
        dialog.onBackPressed()
        // The cancel arrives at once, but the dismissal needs the looper run below before isAdded
        // turns false.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.code, results.single().errorCode)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)

        // An unbound guest sees the link button, which binds the guest to the Beanfun account it
        // signs in with and returns the result; the menu then shows the Beanfun account.
        bindBeanfun(false)
        show(NXPLoginType.LoginTypeGuest)
        assertTrue((view(R.id.account_menu_login_type_text) as TextView).text.toString().contains("[Guest]"))
        // An unbound guest gets no change-account button.
        assertEquals(View.GONE, view(R.id.account_menu_change_account_btn).visibility)
        // Picks the account BeanfunSignIn answers with, which is why the reopened menu shows amy.
        BeanfunSignIn.chooseAccount("amy")
        click(R.id.account_menu_link_beanfun_account_btn)
        // Waits for a second result, because the first one is the earlier cancel.
        EngineHostExample.awaitMain { results.size == 2 }
        assertEquals(NXToyErrorCode.SUCCESS.code, results.last().errorCode)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
        // Reopening shows the new binding: the linked account's name, with change account visible
        // again.
        show(NXPLoginType.LoginTypeGuest)
        assertEquals("Beanfun account: amy", (view(R.id.account_menu_login_type_text) as TextView).text.toString())
        assertEquals(View.VISIBLE, view(R.id.account_menu_change_account_btn).visibility)
    }

    @Test
    fun changeScreenShowsTheGridAndAnswersEachButton() {
        show(NXPLoginType.LoginTypeGuest, NXPLoginType.LoginTypeNaver)
        // Two types give two grid items, and NexonPlay is not among them, so its row is hidden.
        assertEquals(2, (view(R.id.midContainer) as RecyclerView).adapter!!.itemCount)
        assertEquals(View.GONE, view(R.id.nexonPlayContainer).visibility)
        // The description is the guest variant, matching the signed-in guest.
        assertEquals(dialog.getString(R.string.npres_account_menu_link_account_guest),
            (view(R.id.account_menu_link_account_desc) as TextView).text.toString())

        click(R.id.btnLoginHistory)
        assertTrue(game.get().fragmentManager.fragments.any { it is NXPLoginHistoryDialog })

        // A provider button changes the account at the service and closes with the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        (view(R.id.midContainer) as RecyclerView).findViewWithTag<View>(NXPLoginType.LoginTypeGuest.value).performClick()
        // The change goes to the server, so the test waits for the result before checking that
        // /bolt/auth/changeAccount was requested.
        EngineHostExample.awaitMain { results.isNotEmpty() }
        assertEquals(NXToyErrorCode.SUCCESS.code, results.single().errorCode)
        assertTrue(server.requests.any { it.path == "/bolt/auth/changeAccount" })
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)

        // Outside GAMANIA, back and close close the menu with a cancel.
        show(NXPLoginType.LoginTypeGuest)
        click(R.id.closeBtn)
        // Uses last, since results already holds the earlier success.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.code, results.last().errorCode)
    }
}
