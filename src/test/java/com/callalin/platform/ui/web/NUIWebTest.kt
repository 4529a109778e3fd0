/*
 * Exercises the SDK's web layer on the game activity: the web dialog's close listener,
 * NUIWebViewClient's link routing and load errors, NUIWebChromeClient's file chooser, JavaScript
 * dialogs and pop-up windows, the gallery bridge, and custom tabs. SDK dialogs become visible only
 * after the main looper is idled, and are then found through the activity's fragment manager or
 * ShadowDialog and clicked through their layout ids. Both file-picking flows follow the same
 * order: the explanation dialog is confirmed, the permission request is answered, and then
 * pickFile returns the chooser's result.
 */
package com.callalin.platform.ui.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.example.EngineHostExample
import com.callalin.example.installBrowserWithCustomTabs
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.legacy.NUICustomTabs
import com.callalin.platform.ui.web.legacy.NUIGalleryJsInterface
import com.callalin.platform.ui.web.legacy.NUIWebChromeClient
import com.callalin.platform.ui.web.legacy.NUIWebDialogBase
import com.callalin.platform.ui.web.legacy.NUIWebInfo
import com.callalin.platform.ui.web.legacy.NUIWebURLRequest
import com.callalin.platform.ui.web.legacy.interfaces.NUIWebSchemeActionListener
import com.callalin.platform.ui.web.legacy.interfaces.NUIWebViewListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NUIWebTest : SdkTestBase() {
    /**
     * A getter, so it always reads the current game activity.
     */
    private val activity get() = game.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * last() picks the newest NUIWebDialogBase when more than one is attached.
     */
    private fun shownWebDialog(): NUIWebDialogBase = activity.fragmentManager.fragments.filterIsInstance<NUIWebDialogBase>().last()

    private fun alert() = ShadowDialog.getLatestDialog() as NUIAlertDialog

    private fun NUIAlertDialog.message() = findViewById<TextView>(R.id.alert_text_contents)!!.text.toString()

    /**
     * Builds a WebResourceRequest for the request-based client callbacks; only the URL and the
     * main-frame flag vary.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Answers the chooser that the SDK started with the file the user picked. */
    private fun pickFile(uri: String) {
        idle()
        // The next activity started for a result must be the chooser; its result carries the
        // picked URI as the intent's data.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
    }

    @Test
    fun webDialogShowsThePageAndCallsItsCloseListenerOnClose() {
        val url = server.url() + "/web/terms?version=3"
        var closed: Pair<String, Int>? = null
        // The close listener receives the start URL and an index.
        NUIWeb.showWeb(activity, NUIWebInfo(url, false), true) { startUrl, index -> closed = startUrl to index }
        idle()
        val dialog = shownWebDialog()
        val webView = shadowOf(dialog.currentWebView.webView)
        assertEquals(url, webView.lastLoadedUrl)
        // The WebView fetches the page from the server and keeps it as the first of its history.
        assertTrue(URL(url).readText().contains("<p id=\"version\">3</p>"))
        // Robolectric's WebView keeps no history of its own, so the entry is pushed by hand; the
        // close then reports index 0 for it.
        webView.pushEntryToHistory(url)

        dialog.dialog.findViewById<View>(R.id.web_close)!!.performClick()
        idle()
        assertEquals(url to 0, closed)
    }

    @Test
    fun webViewClientRoutesSchemesOpenUrlInAppLinksAndTheBrowser() {
        val actions = mutableListOf<String>()
        val client = NUIWebViewClient(activity)
        client.urlRequest = NUIWebURLRequest("https://intra.example/").apply {
            addSchemeAction("mygame://done", NUIWebSchemeActionListener { action, data -> actions += "$action|$data" })
            inAppWebLinkURLs.add("https://intra.example/")
        }
        val webView = WebView(activity)
        // What the client did with the link: null when the WebView keeps it, else the page opened outside.
        fun route(url: String): String? {
            if (!client.shouldOverrideUrlLoading(webView, request(url))) return null
            // A true result with no activity started means the client handled the link itself,
            // which is reported as "handled".
            return shadowOf(activity).nextStartedActivity?.dataString ?: "handled"
        }

        assertEquals("handled", route("mygame://done?score=9"))
        // Below API 24 the WebView asks with the link alone.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mygame://done?score=8"))
        // The listener gets the scheme and path as one value and the query string as the other.
        assertEquals(listOf("mygame://done|score=9", "mygame://done|score=8"), actions)
        // The url parameter of openurl is decoded once, and the result is opened outside the
        // WebView.
        assertEquals("https://shop.example/item?id=7", route("toy://webview/openurl?url=https%3A%2F%2Fshop.example%2Fitem%3Fid%3D7"))
        // The target's own escapes stay as they are.
        assertEquals("https://shop.example/find?q=a%2Bb", route("toy://webview/openurl?url=https%3A%2F%2Fshop.example%2Ffind%3Fq%3Da%252Bb"))
        // With an in-app list set, a listed link stays in the WebView and any other https page is
        // opened outside.
        assertNull(route("https://intra.example/news"))
        assertEquals("https://other.example/", route("https://other.example/"))

        // Without an in-app list: listed web links open outside, other pages stay, other schemes open the browser.
        client.urlRequest = NUIWebURLRequest("https://any.example/").apply { webLinkURLs = mutableListOf("https://out.example") }
        assertEquals("https://out.example/p", route("https://out.example/p"))
        assertNull(route("https://any.example/page"))
        assertEquals("market://details?id=kart", route("market://details?id=kart"))
    }

    @Test
    fun loadErrorsShowAToastForTheNetworkOtherwiseAnAlertWithTheirMessage() {
        val errors = mutableListOf<Int>()
        val client = NUIWebViewClient(activity)
        client.webViewListener = object : NUIWebViewListener {
            override fun onStartedLoading(url: String?) {}
            override fun onFinishedLoading(url: String?) {}
            override fun onReceivedError(error: NUIError) {
                errors += error.code
            }
        }
        // Through the four-argument callback, ERROR_HOST_LOOKUP is reported as NETWORK_UNAVAILABLE
        // and shown as a toast rather than an alert.
        client.onReceivedError(null, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", "https://news.example/")
        idle()
        assertEquals(activity.getString(R.string.npres_check_network), ShadowToast.getTextOfLatestToast())
        // The toast's hold is run out, so it does not delay later toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))

        client.onReceivedError(null, WebViewClient.ERROR_BAD_URL, "bad", "https://news.example/")
        idle()
        // ERROR_BAD_URL shows an alert whose message is "Malformed URL" rather than the "bad"
        // description passed in.
        assertEquals("Malformed URL", alert().message())
        assertEquals(listOf(NXToyErrorCode.NETWORK_UNAVAILABLE.code, NXToyErrorCode.WEBVIEW_BAD_URL.code), errors)

        // A picture of the page that fails to load is no error of the page.
        client.onReceivedError(WebView(activity), request("https://news.example/logo.png", mainFrame = false), null)
        // An error for a request that is not for the main frame does not reach the listener.
        assertEquals(2, errors.size)
    }

    @Test
    fun chromeClientFileChooserAsksItsPermissionsAndReturnsTheChosenFile() {
        var chosen: List<Uri>? = null
        // Parameters for choosing one image; createIntent returns an empty Intent.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        val client = NUIWebChromeClient(activity)
        // true means the client keeps the callback and calls it once a file is chosen.
        assertTrue(client.onShowFileChooser(WebView(activity), ValueCallback { chosen = it?.toList() }, params))
        idle()
        alert().findViewById<View>(R.id.alert_btn_positive)!!.performClick()
        // Confirming the explanation dialog leads to the system request, which is answered with
        // one grant.
        EngineHostExample.answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED)

        pickFile("content://media/picked/1")
        assertEquals(listOf(Uri.parse("content://media/picked/1")), chosen)
    }

    @Test
    fun chromeClientAnswersJsAlertAndConfirmAndOpensAndClosesPopUps() {
        NUIWeb.showWeb(activity, NUIWebInfo(server.url() + "/web/garage"))
        idle()
        val webView = shownWebDialog().currentWebView.webView
        val client = shadowOf(webView).webChromeClient as NUIWebChromeClient
        // Confirm and cancel on these results are observed through Robolectric's shadow; their
        // result receivers do nothing.
        val alertResult = JsResult {}
        val confirmResult = JsResult {}

        client.onJsAlert(webView, "", "Saved", alertResult)
        idle()
        assertEquals("Saved", alert().message())
        alert().findViewById<View>(R.id.alert_btn_positive)!!.performClick()
        // The alert's positive button confirms the JsResult.
        assertTrue(alertResult.result)
        client.onJsConfirm(webView, "", "Leave the garage?", confirmResult)
        idle()
        // The negative button cancels the confirm.
        alert().findViewById<View>(R.id.alert_btn_negative)!!.performClick()
        assertTrue(shadowOf(confirmResult).wasCancelled())

        // WebViewTransport is an inner class of WebView, so it is created on the web view;
        // onCreateWindow places the new WebView in it through the message's obj.
        val transport = webView.WebViewTransport()
        assertTrue(client.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }))
        val popUp = transport.webView!!.parent as View
        assertEquals(View.VISIBLE, popUp.visibility)
        // The pop-up's container is added under the same parent as the main WebView's own
        // container.
        assertEquals(webView.parent.parent, popUp.parent)
        client.onCloseWindow(transport.webView!!)
        // Closing the pop-up's WebView detaches its container.
        assertNull(popUp.parent)
    }

    @Test
    fun galleryBridgeIsOnTheSdkWebViewAndHandsThePickedImageToThePage() {
        NUIWeb.showWeb(activity, NUIWebInfo(server.url() + "/web/profile"))
        idle()
        val webView = shownWebDialog().currentWebView.webView
        // The bridge is registered on the dialog's WebView under the name toyGalleryJS.
        val gallery = shadowOf(webView).getJavascriptInterface("toyGalleryJS") as NUIGalleryJsInterface
        // The page calls in on the WebView's bridge thread.
        Thread { gallery.callGallery("avatar") }.apply { start() }.join()

        // join waits for callGallery to return, and the dialog it posts shows only once the main
        // looper is idled.
        idle()
        alert().findViewById<View>(R.id.alert_btn_positive)!!.performClick()
        EngineHostExample.answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED)
        pickFile("content://media/picked/2")
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script must hold the picked URI, with its slash escaped as JSON writes it, and the
        // data string given to callGallery; the script is also the failure message.
        assertTrue(script, script.contains("picked\\/2") && script.contains("\"data\":\"avatar\""))
    }

    @Test
    fun customTabOpensInABrowserThatOffersOneOtherwiseAnswersNotSupported() {
        var answer: NXPError? = null
        // With no browser that offers custom tabs, the callback gets
        // URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED and an alert is shown.
        NUICustomTabs.showCustomTab(activity, "shop.example/item") { answer = it }
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.code, answer!!.errorCode)
        assertEquals(activity.getString(R.string.npres_url_call_settings_browser_not_found), alert().message())

        installBrowserWithCustomTabs(activity)

        answer = null
        NUICustomTabs.showCustomTab(activity, "shop.example/item") { answer = it }
        val tab = shadowOf(activity).nextStartedActivityForResult
        // The URL was given without a scheme, and the tab's intent carries it with https added,
        // aimed at the org.browser package.
        assertEquals("org.browser" to "https://shop.example/item", tab.intent.`package` to tab.intent.dataString)
        shadowOf(activity).receiveResult(tab.intent, Activity.RESULT_CANCELED, null)
        // Closing the tab, even with RESULT_CANCELED, answers with error code 0.
        assertEquals(0, answer!!.errorCode)
    }
}
