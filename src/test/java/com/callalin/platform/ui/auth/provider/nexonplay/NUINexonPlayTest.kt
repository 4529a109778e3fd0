/*
 * Drives the browser login end to end under Robolectric. A login call launches an activity whose
 * data URI is the sign-in page. browse asks that page over HTTP for its redirect, and the
 * redirect's deep link is given to the callback activity, which hands the outcome to the waiting
 * login callback. The tests cover a sign-in that succeeds and one that fails, a return to the game
 * with no link, which must cancel the selector's pending login, and a second link that arrives
 * through onNewIntent. Login callbacks run on the main thread, so every test waits with awaitMain
 * or idles the main looper before it asserts.
 */
package com.callalin.platform.ui.auth.provider.nexonplay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** NexonPlay login: the sign-in page answers through the app's deep link to the waiting login. */
@RunWith(RobolectricTestRunner::class)
class NUINexonPlayTest : SdkTestBase() {
    /** What the browser does with the sign-in page when the user signs in as account. */
    private fun browse(page: Uri, account: String): Uri {
        // buildUpon keeps any query the page URI already carries and appends account after it; an
        // empty account is still appended, as account= with no value.
        val url = page.buildUpon().appendQueryParameter("account", account).build().toString()
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, which holds the deep link back to
        // the app, is read rather than fetched; getHeaderField sends the request itself.
        connection.instanceFollowRedirects = false
        return Uri.parse(connection.getHeaderField("Location"))
    }

    /**
     * Starts a login and returns two things: the data URI of the activity the login launched, and
     * a getter for the login's result. The result stays null until the callback runs, and the
     * lambda reads the captured var on every call. nextStartedActivity removes the intent it
     * returns, so each call sees only its own launch.
     */
    private fun pageOfLogin(): Pair<Uri, () -> NXToyResult?> {
        var result: NXToyResult? = null
        NXToyAuthManager.getInstance().loginWithType(game.get(), NXPLoginType.LoginTypeNexonPlay.value) { result = it }
        return shadowOf(game.get()).nextStartedActivity.data!! to { result }
    }

    @Test
    fun theDeepLinkReachesTheWaitingLogin() {
        val (page, result) = pageOfLogin()
        val link = browse(page, "alice")
        // resolveActivity with flags 0 picks the activity that the manifest maps to ACTION_VIEW
        // for this link; unless that is the callback activity, a real browser could not return to
        // the app.
        val handler = game.get().packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, link), 0)!!
        assertEquals(NUINexonPlayLoginCallbackActivity::class.java.name, handler.activityInfo.name)

        game.pause() // the browser is in front when the deep link comes
        // setup runs create, start and resume, so the callback activity reads the link from its
        // launch intent.
        Robolectric.buildActivity(NUINexonPlayLoginCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        EngineHostExample.awaitMain { result() != null }
        // 0 is the success code here; the failing case below only needs some non-zero code.
        assertEquals(0, result()!!.errorCode)
        // The session must hold the user id that the server's auth table stores under this key, so
        // the account from the page is the one that signed in.
        assertEquals(server.auth.users["9006:alice"], NXToySessionManager.getInstance().session.userId)

        // A user who leaves the page gets no account; the login fails.
        val (again, failed) = pageOfLogin()
        // With an empty account the page still redirects to the app, and the callback delivers a
        // failure instead of a session.
        Robolectric.buildActivity(NUINexonPlayLoginCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, browse(again, ""))).setup()
        EngineHostExample.awaitMain { failed() != null }
        assertTrue(failed()!!.errorCode != 0)
    }

    @Test
    fun comingBackWithoutADeepLinkCancelsTheSelectorsLogin() {
        val results = mutableListOf<NXToyResult>()
        // Only this one type is offered, so the selector's list holds a single button tagged with
        // the type's value, which is found below by that tag.
        NXToyAuthManager.getInstance().showLoginSelector(game.get(), listOf(NXPLoginType.LoginTypeNexonPlay.value)) { results += it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guard
        val selector = game.get().fragmentManager.fragments.filterIsInstance<NUILoginSelectDialog>().last()
        selector.binding.root.requireViewById<RecyclerView>(R.id.nexonPlayContainer)
            .findViewWithTag<View>(NXPLoginType.LoginTypeNexonPlay.value).performClick()
        // The click starts the login, and the selector shows its progress while the browser is in
        // front.
        assertTrue(selector.isShowingProgress())

        game.pause().resume() // to the browser and back, without signing in
        // Idling runs the resume handling, which has to hide the progress without any link having
        // come.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(selector.isShowingProgress())
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches the action.
        // This proves the login stopped listening for the callback broadcast on return, so a late
        // link reaches nobody.
        assertFalse(LocalBroadcastManager.getInstance(game.get()).sendBroadcast(Intent(NUINexonPlayDataHandler.KEY_BROADCAST_ACTION)))
        selector.onBackPressed()
        // single proves that the resume reported nothing by itself; only the back press on the
        // selector produced the user-canceled result.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.code, results.single().errorCode)
    }

    @Test
    fun aSecondLinkIsReadFromTheNewIntent() {
        val received = mutableListOf<Bundle>()
        // Registered before the login starts so that both broadcasts are caught, in order; each
        // one carries its data in the "bundle" extra.
        LocalBroadcastManager.getInstance(game.get()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received += intent.getBundleExtra("bundle")!!
            }
        }, IntentFilter(NUINexonPlayDataHandler.KEY_BROADCAST_ACTION))
        val (page, _) = pageOfLogin()
        // A link made by hand, with the app's package as host and an errorCode but no account,
        // stands for a page the user left.
        val cancel = Uri.parse("nexonplayauth://${game.get().packageName}/login?errorCode=1")
        val callback = Robolectric.buildActivity(NUINexonPlayLoginCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, cancel)).setup()
        // newIntent calls onNewIntent on the same instance. The second link must be read from that
        // intent, not from the launch intent, or the second broadcast would repeat the first.
        callback.newIntent(Intent(Intent.ACTION_VIEW, browse(page, "bob")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(received[0].getBoolean(NUINexonPlayDataHandler.KEY_RESPONSE_ERROR))
        // The second broadcast carries the email that the page returned for bob.
        assertEquals("bob@nexonplay.example", received[1].getString(NUINexonPlayDataHandler.KEY_RESPONSE_EMAIL))
    }
}
