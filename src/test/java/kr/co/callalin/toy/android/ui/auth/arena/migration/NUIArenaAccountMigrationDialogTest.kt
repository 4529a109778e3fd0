/*
 * Drives NUIArenaAccountMigrationDialog, the wizard that opens when the server answers a login
 * with the need for an Arena account. The @Before step signs in with Naver once to create the
 * user. It then marks that user on the server as needing an Arena account and logs in again
 * through the login selector, so the wizard opens on its first screen. Tests move between the
 * wizard's child fragments by clicking and typing, waiting for the matching server request and for
 * progress to clear. One test follows sign-up, email verification, linking and the Arena sign-in
 * on close; the other follows a link refused because the Arena account is linked elsewhere.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration

import android.app.Fragment
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.text.InputType
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.npaccount.R
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog
import com.callalin.platform.ui.web.legacy.NUIWebDialog
import com.navercorp.nid.NaverIdLoginSDK
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.toy.android.ui.auth.arena.migration.fragment.NUIArenaAccountEmailVerificationFragment
import kr.co.callalin.toy.android.ui.auth.arena.migration.fragment.NUIArenaAccountMigrationCompletionFragment
import kr.co.callalin.toy.android.ui.auth.arena.migration.fragment.NUIArenaAccountSignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The migration wizard, from a login that asks for an Arena account through the selector, the
 * SDK's delegate and the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class NUIArenaAccountMigrationDialogTest : SdkTestBase() {
    /**
     * Results from the login callbacks; cleared after the first login, so tests see only what the
     * selector's callback delivers.
     */
    private val results = mutableListOf<NXToyResult>()
    /**
     * The user id the first Naver login created; the migration must link the new Arena member to
     * it.
     */
    private lateinit var prevGuid: String
    private lateinit var dialog: NUIArenaAccountMigrationDialog

    /**
     * Advances the main looper by the given seconds, which also moves time past time-based guards.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The Naver user "mina" played before; now the service asks her to create an Arena account. */
    @Before
    fun loginThatNeedsAnArenaAccount() {
        NaverIdLoginSDK.chooseAccount("mina", "mina@naver.example")
        NXToyAuthManager.getInstance().loginWithType(game.get(), NXPLoginType.LoginTypeNaver.value) { results += it!! }
        EngineHostExample.awaitMain { results.isNotEmpty() }
        // The server keys users by login type value and provider id, so this reads the user the
        // first login made.
        prevGuid = server.auth.users.getValue("${NXPLoginType.LoginTypeNaver.value}:mina")
        results.clear()
        // The last-access date and provider email stored for that user feed the wizard's first
        // screen.
        server.migration.lastAccessDates[prevGuid] = "2026-11-30"
        server.migration.providerEmails[prevGuid] = "mina@naver.example"
        // From now on, the server answers a login for "mina" with NeedToCreateArenaAccount, which
        // opens the wizard.
        server.auth.accountStates["mina"] = AuthErrorCode.NeedToCreateArenaAccount.value

        NXToyAuthManager.getInstance().showLoginSelector(game.get(), listOf(NXPLoginType.LoginTypeNaver.value)) { results += it }
        idle(1)
        NaverIdLoginSDK.chooseAccount("mina", "mina@naver.example")
        // The Naver row in the selector's list is found by its tag, the login type value, and
        // clicked.
        val selector = game.get().fragmentManager.fragments.filterIsInstance<NUILoginSelectDialog>().last()
        (selector.binding.root.requireViewById<RecyclerView>(com.callalin.platform.ui.R.id.midContainer))
            .findViewWithTag<View>(NXPLoginType.LoginTypeNaver.value).performClick()
        // The wizard is ready only once it is added and has asked for the migration notice; the
        // next wait is for the last-access date to be shown.
        EngineHostExample.awaitMain {
            game.get().fragmentManager.fragments.any { it is NUIArenaAccountMigrationDialog } && server.requests.any { it.path == "/bolt/auth/migration/notice" }
        }
        dialog = game.get().fragmentManager.fragments.filterIsInstance<NUIArenaAccountMigrationDialog>().single()
        EngineHostExample.awaitMain { screen().view?.findViewById<TextView>(R.id.lastAccessDateTextView)?.text?.isNotEmpty() == true }
    }

    /** The wizard's pending credential must not reach the next test, even when this one fails. */
    @After
    fun discardThePendingCredential() = NXToySessionManager.getInstance().onDiscardCredential()

    /**
     * The current screen is whatever fragment the wizard's container holds; view, text and type
     * all search inside it, so they follow navigation.
     */
    private fun screen(): Fragment = dialog.childFragmentManager.findFragmentById(com.callalin.platform.ui.R.id.fragmentContainerView)
    private fun view(id: Int): View = screen().view!!.requireViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * Each field component holds an inner inputEditText, so a field is addressed by its component
     * id.
     */
    private fun type(component: Int, text: String) = view(component).requireViewById<EditText>(R.id.inputEditText).setText(text)

    /**
     * With a path, the click waits for a new request ending in that path, then for the progress
     * indicator to close. Requests are counted before the click so that older ones do not match.
     */
    private fun click(id: Int, awaitPath: String? = null) {
        idle(1) // past the double-tap guard
        val before = server.requests.size
        view(id).performClick()
        awaitPath?.let { path -> EngineHostExample.awaitMain { server.requests.drop(before).any { it.path.endsWith(path) } } }
        idle()
        if (awaitPath != null) EngineHostExample.awaitMain { !dialog.isShowingProgress() }
        idle()
    }

    private fun signUp(email: String) {
        click(R.id.createBtn)
        type(R.id.emailComponent, email)
        type(R.id.passwordComponent, "secret123")
        click(R.id.create_btn, "/signUp")
    }

    @Test
    fun signsUpWithTheVerifiedEmailLinksTheAccountsAndSignsInWithArena() {
        // The first screen shows the last-access date and a shortened provider account: "Naver+mi"
        // appears but the full address does not.
        assertEquals("Last played: 2026-11-30", text(R.id.lastAccessDateTextView))
        assertTrue(text(R.id.descriptionTextView).contains("Naver+mi"))
        assertFalse(text(R.id.descriptionTextView).contains("mina@"))

        // Field checks: a wrong email or a short password sends nothing.
        click(R.id.createBtn)
        // The email field's input type is text with the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            view(R.id.emailComponent).requireViewById<EditText>(R.id.inputEditText).inputType)
        // The sign-up screen as the system rebuilds it, from its class and arguments alone.
        dialog.navigate(Fragment.instantiate(game.get(), NUIArenaAccountSignUpFragment::class.java.name, screen().arguments), false)
        idle()
        // The terms link opens its page.
        val notice = view(R.id.termsNoticeTextView) as TextView
        (notice.text as Spanned).getSpans(0, notice.text.length, ClickableSpan::class.java).first().onClick(notice)
        // The idle lets the terms web dialog open; dismissing it makes the form reachable again.
        idle()
        game.get().fragmentManager.fragments.filterIsInstance<NUIWebDialog>().single().dismiss()
        type(R.id.emailComponent, "not an email")
        type(R.id.passwordComponent, "secret123")
        // An invalid email and then a short password are each refused before any request; the
        // assertion below checks that no "/signUp" was sent.
        click(R.id.create_btn)
        type(R.id.emailComponent, "mina@arena.example")
        type(R.id.passwordComponent, "short")
        click(R.id.create_btn)
        assertFalse(server.requests.any { it.path.endsWith("/signUp") })

        // No network: the alert, and still nothing sent.
        val network = game.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network info is saved and put back after the check, so later requests go
        // through.
        val connected = network.activeNetworkInfo
        shadowOf(network).setActiveNetworkInfo(null)
        click(R.id.create_btn)
        assertEquals(dialog.getString(R.string.npres_nexon_account_creation_fail_network_error_text),
            ShadowDialog.getLatestDialog().findViewById<TextView>(com.callalin.platform.ui.R.id.alert_text_contents)!!.text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(network).setActiveNetworkInfo(connected)

        // The service asks for the email's code; the right code signs up and links the accounts.
        type(R.id.passwordComponent, "secret123")
        // With a valid form and the network back, "/signUp" is sent and the wizard moves to the
        // email verification screen.
        click(R.id.create_btn, "/signUp")
        assertTrue(screen() is NUIArenaAccountEmailVerificationFragment)
        (view(R.id.codeEditText) as EditText).setText(server.migration.codes.getValue("mina@arena.example"))
        // The code the server made for this email is entered; verifying links the new member to
        // prevGuid and shows the completion screen.
        click(R.id.verifyBtn, "/verifyEmail")
        EngineHostExample.awaitMain { screen() is NUIArenaAccountMigrationCompletionFragment }
        idle()
        assertEquals(prevGuid, server.migration.links[server.migration.members["mina@arena.example"]])
        assertTrue(text(R.id.descriptionTextView).startsWith("Your Nexon account is ready.\nYour Naver+mi"))

        // Back closes the wizard; the selector signs in again with the Arena type, which takes over
        // the pending sign-in: the migrated account signs in and the game gets it.
        val before = server.requests.size
        // Requests are counted from before back is pressed, so the check below sees that closing
        // sent no new sign-up.
        dialog.onBackPressed()
        idle()
        assertFalse(dialog.isAdded)
        EngineHostExample.awaitMain { results.isNotEmpty() }
        // Exactly one result reaches the selector callback: a success, with the session on
        // prevGuid and the Arena login type.
        assertEquals(NXToyErrorCode.SUCCESS.code, results.single().errorCode)
        assertEquals(prevGuid, NXToySessionManager.getInstance().session.userId)
        assertEquals(NXPLoginType.LoginTypeNXArena.value, NXToySessionManager.getInstance().session.type)
        assertTrue(server.requests.drop(before).none { it.path.endsWith("/signUp") })
    }

    @Test
    fun anAccountLinkedElsewhereShowsTheErrorAndCloseReportsTheCancel() {
        // The email is already a member linked to another user, so the link step after
        // verification fails.
        server.migration.members["taken@arena.example"] = "arena-taken"
        server.migration.links["arena-taken"] = "someone-else"
        signUp("taken@arena.example")
        (view(R.id.codeEditText) as EditText).setText(server.migration.codes.getValue("taken@arena.example"))
        click(R.id.verifyBtn, "/verifyEmail")
        EngineHostExample.awaitMain { server.requests.any { it.path.endsWith("/link") } }
        // On that failure the wizard returns to the sign-up screen and shows the can-not-link
        // message.
        EngineHostExample.awaitMain { screen() is NUIArenaAccountSignUpFragment && view(R.id.errorTextView).visibility == View.VISIBLE }
        assertEquals(dialog.getString(R.string.npres_auth_arena_account_can_not_link_error_message), text(R.id.errorTextView))

        // Closing reports the cancel, which the selector shows.
        dialog.close(dialog)
        idle()
        assertFalse(dialog.isAdded)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(com.callalin.platform.ui.R.id.alert_text_contents)!!
            .text.endsWith("(${AuthErrorCode.UserCancel.value})"))
        assertTrue(results.isEmpty())
    }
}
