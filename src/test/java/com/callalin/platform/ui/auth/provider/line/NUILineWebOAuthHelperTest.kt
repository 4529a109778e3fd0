/*
 * Tests Line login through NXToyAuthManager, both in the SDK's web dialog and in a custom tab.
 * login starts a login and records the callback's result. linkOf fetches the page the server
 * serves and pulls out the href of the link with a given id. tapInWebDialog feeds that link to the
 * dialog's web view client as a main-frame navigation, the way a tap would arrive. For the custom
 * tab, the test registers a browser activity and a custom tabs service on the shadow package
 * manager, then passes the tab activity's result back to the game.
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.browser.customtabs.CustomTabsService
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.legacy.NUIWebDialog
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Line login through the auth manager: the sign-in page in the web dialog or in a custom tab. */
@RunWith(RobolectricTestRunner::class)
class NUILineWebOAuthHelperTest : SdkTestBase() {
    private var result: NXToyResult? = null

    private fun login() {
        // Cleared first so that each wait below sees only this login's answer.
        result = null
        NXToyAuthManager.getInstance().loginWithType(game.get(), NXPLoginType.LoginTypeLine.value) { result = it }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The address of the page's link with the id, as the user taps it. */
    private fun linkOf(page: String, id: String): String {
        val html = java.net.URL(page).readText()
        // The pattern expects id right before href; a page with the attributes in another order
        // makes find return null and the test fail.
        return Regex("id=\"$id\" href=\"([^\"]*)\"").find(html)!!.groupValues[1]
    }

    /** Taps the link of the Line page that the web dialog shows. */
    private fun tapInWebDialog(id: String) {
        // The web dialog is added under the LineLogin tag.
        val dialog = game.get().fragmentManager.findFragmentByTag("LineLogin") as NUIWebDialog
        val webView = dialog.currentWebView.webView
        // The link is read from the page the web view last loaded, so the target is whatever
        // address that page points to.
        val target = Uri.parse(linkOf(shadowOf(webView).lastLoadedUrl, id))
        (dialog.currentWebView.webViewClient as NUIWebViewClient).shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            // Only the URL carries meaning; the other answers describe a main-frame GET with a
            // gesture, as a tap would produce.
            override fun getUrl() = target
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        EngineHostExample.awaitMain { result != null }
    }

    @Test
    fun webDialogCompletesOnTheCompleteSchemeAndFailsOnFail() {
        login()
        tapInWebDialog("signin")
        assertEquals(NXToyErrorCode.SUCCESS.code, result!!.errorCode)
        // The session's user id is the one the server holds for this Line account.
        assertEquals(server.auth.users["9003:line-user"], NXToySessionManager.getInstance().session.userId)

        login()
        tapInWebDialog("cancel")
        // The cancel link fails the login with LINE_LOGIN_FAILED rather than a cancel code.
        assertEquals(NXToyErrorCode.LINE_LOGIN_FAILED.code, result!!.errorCode)
    }

    @Test
    fun customTabAnswersThroughTheActivityResultManager() {
        val packages = shadowOf(game.get().packageManager)
        val browser = ComponentName("org.browser", "org.browser.Main")
        // A browser activity that handles https VIEW intents; the service registered below answers
        // the custom tabs connection action.
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val tabs = ComponentName("org.browser", "org.browser.Tabs")
        packages.addServiceIfNotPresent(tabs)
        packages.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))

        login()
        // The login starts the custom-tab activity for a result, and its intent is used below to
        // build that activity.
        val started = shadowOf(game.get()).nextStartedActivityForResult
        val customTab = Robolectric.buildActivity(NUILineWebOAuthCustomTabActivity::class.java, started.intent).setup()
        val page = shadowOf(customTab.get()).nextStartedActivity
        // The tab opened the sign-in page in the registered browser package.
        assertEquals("org.browser", page.`package`)
        // The way back from the page reaches the tab activity as a new intent carrying the signin
        // link.
        customTab.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(linkOf(page.dataString!!, "signin"))))
        // Hands the tab activity's result code and data back to the game as the answer to the
        // original request.
        shadowOf(game.get()).receiveResult(started.intent, shadowOf(customTab.get()).resultCode, shadowOf(customTab.get()).resultIntent)
        EngineHostExample.awaitMain { result != null }
        assertEquals(NXToyErrorCode.SUCCESS.code, result!!.errorCode)

        // A result the custom tab never sets fails the login rather than leaving it waiting.
        login()
        // Answers with RESULT_OK but no data.
        shadowOf(game.get()).receiveResult(shadowOf(game.get()).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        EngineHostExample.awaitMain { result != null }
        assertEquals(NXToyErrorCode.LINE_LOGIN_FAILED.code, result!!.errorCode)
    }
}
