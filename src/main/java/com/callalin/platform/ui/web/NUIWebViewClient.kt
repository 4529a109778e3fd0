/*
 * Decides, for a WebView, whether each navigation is loaded in the view or handled in the app, and
 * turns load errors into a toast or dialog. Both shouldOverrideUrlLoading overloads end in
 * handleUrl, which tries the handlers in a fixed order: registered scheme actions, the toy openurl
 * link, the in-app link list, external web links, then plain http loading or the browser fallback.
 * Both onReceivedError overloads end in one private method that maps the WebView error constant to
 * an NXToyErrorCode and a message. It shows the result and reports it to webViewListener.
 * urlRequest supplies the link lists and extra scheme actions, read on every navigation.
 */
package com.callalin.platform.ui.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil
import com.callalin.platform.ui.web.legacy.NUISchemeAction
import com.callalin.platform.ui.web.legacy.NUIWebURLRequest
import com.callalin.platform.ui.web.legacy.interfaces.NUIWebViewListener

import java.util.Locale

open class NUIWebViewClient(private val context: Context) : WebViewClient() {
    /**
     * Prefix-keyed handlers for custom URLs; handleURLScheme adds urlRequest's actions into this
     * map on each navigation, so entries accumulate and are never removed here.
     */
    open var schemeActions: MutableMap<String, NUISchemeAction> = mutableMapOf()

    open var webViewListener: NUIWebViewListener? = null

    /**
     * Read on every navigation and error; null means no scheme actions from the request and empty
     * link lists.
     */
    open var urlRequest: NUIWebURLRequest? = null

    /**
     * Only logs and forwards the start of a load to the listener; nothing here affects routing.
     */
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        ToyLog.dd("onPageStarted: $url\ntitle:${view.title}")
        webViewListener?.onStartedLoading(url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        ToyLog.dd("onPageFinished(). url : $url\ntitle:${view.title}\nprogress: ${view.progress}")
        webViewListener?.onFinishedLoading(url)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        ToyLog.d(Web.WEB_VIEW, "onReceivedError. errorCode $errorCode description $description url $failingUrl")

        // Both overloads go through the private method, so mapping, UI and the listener call are
        // the same on every API level.
        onReceivedError(errorCode, description, failingUrl)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // A failed subresource (an image, a script) is not the page's error.
        if (request?.isForMainFrame == false) return
        // A null error gives code 0; the WebViewClient ERROR_ constants are negative, so it falls
        // to the else branch and becomes WEBVIEW_UNKNOWN_ERROR.
        onReceivedError(error?.errorCode ?: 0, error?.description.toString(), request?.url.toString())
    }

    private fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        ToyLog.d(Web.WEB_VIEW, "onReceivedError. errorCode $errorCode description $description url $failingUrl")

        val ctx = context.applicationContext
        // Raw code and WebView description, kept as the NUIError detail next to the friendlier
        // message chosen below.
        val err = String.format(Locale.US, "Error Code : %d, %s", errorCode, description)
        var code: Int
        var msg: String

        when (errorCode) {
            WebViewClient.ERROR_AUTHENTICATION -> {
                code = NXToyErrorCode.WEBVIEW_FAILED_AUTHENTICATION.code
                msg = "User authentication failed on server"
            }
            WebViewClient.ERROR_PROXY_AUTHENTICATION -> {
                code = NXToyErrorCode.WEBVIEW_FAILED_PROXY_AUTHENTICATION.code
                msg = "User authentication failed on proxy"
            }
            WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_UNKNOWN -> {
                code = NXToyErrorCode.INVALID_NETWORK.code
                // Only CONNECT and UNKNOWN reach here, and for both the helper returns the
                // localized check-network text.
                msg = getWebViewClientErrorText(ctx, errorCode)
            }
            WebViewClient.ERROR_HOST_LOOKUP -> {
                // The description text separates a device with no connection (NETWORK_UNAVAILABLE)
                // from a host that could not be resolved (INVALID_NETWORK); both show the same
                // message.
                code = if (description != null && description.contains("ERR_INTERNET_DISCONNECTED")) {
                    NXToyErrorCode.NETWORK_UNAVAILABLE.code
                } else {
                    NXToyErrorCode.INVALID_NETWORK.code
                }
                msg = NUILocaleManager.getString(ctx, R.string.npres_check_network)
            }
            WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                code = NXToyErrorCode.WEBVIEW_UNSUPPORTED_AUTH_SCHEME.code
                msg = "Unsupported authentication scheme (not basic or digest)"
            }
            WebViewClient.ERROR_IO -> {
                code = NXToyErrorCode.WEBVIEW_IO_ERROR.code
                msg = "Failed to read or write to the server"
            }
            WebViewClient.ERROR_TIMEOUT -> {
                code = NXToyErrorCode.NETWORK_TIMEOUT.code
                msg = "Connection timed out"
            }
            WebViewClient.ERROR_REDIRECT_LOOP -> {
                code = NXToyErrorCode.WEBVIEW_REDIRECT_LOOP.code
                msg = "Too many redirects"
            }
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                code = NXToyErrorCode.WEBVIEW_UNSUPPORTED_SCHEME.code
                msg = "Unsupported URI scheme"
            }
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> {
                code = NXToyErrorCode.WEBVIEW_FAILED_SSL_HANDSHAKE.code
                msg = "Failed to perform SSL handshake"
            }
            WebViewClient.ERROR_BAD_URL -> {
                code = NXToyErrorCode.WEBVIEW_BAD_URL.code
                msg = "Malformed URL"
            }
            WebViewClient.ERROR_FILE_NOT_FOUND -> {
                code = NXToyErrorCode.WEBVIEW_FILE_NOT_FOUND.code
                msg = "File not found"
            }
            WebViewClient.ERROR_FILE -> {
                code = NXToyErrorCode.WEBVIEW_FILE_ERROR.code
                msg = "Generic file error"
            }
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> {
                code = NXToyErrorCode.WEBVIEW_TOO_MANY_REQUESTS.code
                msg = "Too many requests during this load"
            }
            WebViewClient.ERROR_UNSAFE_RESOURCE -> {
                code = NXToyErrorCode.WEBVIEW_UNSAFE_RESOURCE.code
                msg = "Resource load was cancelled by Safe Browsing"
            }
            else -> {
                code = NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.code
                msg = "Unknown Error"
            }
        }

        // The failing URL travels as the Throwable's message, so the listener can read which
        // address failed.
        val nuiError = NUIError(code, msg, err, Throwable(failingUrl))

        // Network problems are shown as a toast, everything else as a dialog
        when (nuiError.code) {
            NXToyErrorCode.INVALID_NETWORK.code,
            NXToyErrorCode.NETWORK_UNAVAILABLE.code,
            NXToyErrorCode.NETWORK_TIMEOUT.code -> {
                NUIToastUtil.show(ctx, nuiError.message, Toast.LENGTH_SHORT)
            }
            else -> {
                // For unknown errors the fixed text says nothing useful, so the dialog shows the
                // WebView's own description instead, or an empty message when that is null.
                val dialogMessage = if (nuiError.code == NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.code) {
                    description
                } else {
                    nuiError.message
                }

                // The dialog is built on the context given to the constructor, while strings and
                // the toast use the application context.
                val nuiAlertDialog = NUIAlertDialog(context)

                nuiAlertDialog.setMessage(dialogMessage.orEmpty())
                nuiAlertDialog.setPositiveButton(NUILocaleManager.getString(ctx, R.string.confirm), null)
                nuiAlertDialog.show()
            }
        }


        // The listener is told after the toast or dialog is shown, for every error, network ones
        // included.
        webViewListener?.onReceivedError(nuiError)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Without a request there is no URL to inspect, so the WebView loads normally.
        if (request == null) return false
        @Suppress("DEPRECATION")
        return shouldOverrideUrlLoading(view, request.url.toString())
    }

    // Below API 24 the WebView calls only this overload; the one above hands its URL on to it.
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Returning false for a null or empty URL leaves the load to the WebView.
        if (url.isNullOrEmpty()) return false
        return handleUrl(
            url,
            object : BrowserAction {
                // Opens the URL in any app that handles ACTION_VIEW; if none can, the exception is
                // printed and swallowed, yet handleUrl still returns true, so the WebView does not
                // load it either.
                override fun openBrowser() {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        )
    }

    /**
     * True means the URL was consumed and the WebView must not load it; false lets it load. Open,
     * so subclasses can change the order or add cases.
     */
    open fun handleUrl(url: String, action: BrowserAction): Boolean {
        if (url.isBlank()) { return false }

        if (url.startsWith("about:blank")) { return false }

        // Scheme actions are checked first, so a registered prefix wins even over an http URL.
        if (handleURLScheme(url)) { return true }

        if (handleToyScheme(url)) { return true }

        val urls = urlRequest?.inAppWebLinkURLs ?: mutableListOf()
        // A non-empty in-app list makes the decision final: listed links load in the view, and
        // every other URL, http or not, goes to the browser; the web-link and http checks below
        // are then skipped.
        if (urls.isNotEmpty()) { return handleInAppWebLink(url, action) }

        if (handleWebLink(url)) { return true }

        if (url.startsWith("http")) { return false }

        action.openBrowser()
        return true
    }

    /**
     * Case-insensitive prefix match against the merged map; the first key met in iteration order
     * wins when several prefixes match.
     */
    private fun handleURLScheme(url: String): Boolean {
        urlRequest?.schemeActions?.let {
            schemeActions.putAll(it)
        }

        if (schemeActions.isEmpty()) { return false }

        for (key in schemeActions.keys) {
            if (url.lowercase(Locale.getDefault()).startsWith(key.lowercase(Locale.getDefault()))) {
                val action = schemeActions.get(key) ?: continue
                val act = action.schemeActionListener

                val param = url.split("?")
                val data = if (param.size >= 2) param[1] else ""

                ToyLog.d(Web.WEB_VIEW, "Call scheme : $key / data : $data / action : $act")
                act.actionPerformed(key, data)

                return true
            }
        }

        return false
    }

    private fun handleWebLink(url: String): Boolean {
        val urls = urlRequest?.webLinkURLs ?: mutableListOf()

        if (urls.isEmpty()) { return false }

        for (link in urls) {
            // Matching links are handed to another app with CLEAR_TOP and SINGLE_TOP, and true is
            // returned even if starting it failed.
            if (url.lowercase(Locale.getDefault()).startsWith(link.lowercase(Locale.getDefault()))) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    ToyLog.d(Web.WEB_VIEW, "Exception occurred while startActivity :$ex")
                    ex.printStackTrace()
                }
                return true
            }
        }
        return false
    }

    private fun handleToyScheme(url: String): Boolean {

        // Only the exact prefix with "?" matches; the link is consumed whether or not it carries a
        // usable target.
        if (url.lowercase(Locale.getDefault()).startsWith("toy://webview/openurl?")) {
            handleToyOpenUrlScheme(url)
            return true
        }

        return false
    }

    /**
     * Opens the URL-encoded target given in the "url" query parameter of a toy://webview/openurl? link.
     * Reading the parameter decodes it once, which gives the target.
     */
    private fun handleToyOpenUrlScheme(url: String) {
        try {
            val decodedUrl = Uri.parse(url).getQueryParameter("url")

            // A missing or blank target does nothing, yet the caller has already decided to return
            // true, so the WebView stays on the current page.
            if (decodedUrl.isNullOrBlank()) {
                return
            }

            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(decodedUrl))
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    // Links on the in-app list stay in the web view; anything else goes to the browser
    private fun handleInAppWebLink(url: String, action: BrowserAction): Boolean {
        val lowercased = url.lowercase(Locale.getDefault())

        urlRequest?.let {
            // Prefix match, case-insensitive; returning false keeps the link in the web view.
            for (link in it.inAppWebLinkURLs) {
                if (lowercased.startsWith(link.lowercase(Locale.getDefault()))) {
                    return false
                }
            }
        }

        action.openBrowser()
        return true
    }

    /**
     * Returns an empty string for any code other than CONNECT, HOST_LOOKUP or UNKNOWN.
     */
    private fun getWebViewClientErrorText(context: Context, code: Int): String {
        var log = ""
        when (code) {
            ERROR_CONNECT, ERROR_HOST_LOOKUP, ERROR_UNKNOWN -> log = NUILocaleManager.localizedContext(context).getString(R.string.npres_check_network)
        }
        return log
    }

    /**
     * Lets callers of handleUrl choose how a URL is opened outside the view; the deprecated
     * overload supplies an ACTION_VIEW intent.
     */
    interface BrowserAction {
        fun openBrowser()
    }
}
