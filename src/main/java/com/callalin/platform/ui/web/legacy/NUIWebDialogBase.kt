/*
 * Shows a page inside a dialog. Setting currentWebView wires that container with fresh page and
 * chrome clients and the gallery bridge, so it must come before loadURL. createWindow and
 * closeWindow, the delegate methods handed to the chrome client, keep at most one pop-up container
 * above the main one in the same parent. Back presses remove that pop-up first, then step back
 * through history, then close the dialog, and only the first dismissal reports to the close
 * listener.
 */
package com.callalin.platform.ui.web.legacy

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import org.json.JSONObject

/**
 * Base of the dialogs that show a page. The subclass hands its container to currentWebView, which
 * gets the SDK's clients and its gallery bridge; pop-up windows open over it. On close the close
 * listener gets the start URL and the index of the page shown in the WebView's history.
 */
abstract class NUIWebDialogBase : NUIDialogBase(), NUIWebChromeClientDelegate, NUIWebChromeClientContainerChecker {
    open val screenName: String = "web"

    private var webContainer: NUIWebView? = null
    private var popupWindow: NUIWebView? = null
    private var webInfo: NUIWebInfo? = null
    private var closeListener: ((String, Int) -> Unit)? = null
    private var dismissed = false

    /**
     * Reading this before a container is set throws IllegalStateException with screenName in its
     * message; setting it wires the new container at once.
     */
    var currentWebView: NUIWebView
        get() = checkNotNull(webContainer) { "$screenName has no web view yet" }
        set(value) {
            webContainer = value
            prepare(value)
        }

    fun setWebInfo(info: NUIWebInfo) {
        webInfo = info
    }

    fun setCloseListener(listener: ((startUrl: String, index: Int) -> Unit)?) {
        closeListener = listener
    }

    /** The subclass's own close button, shown only where the page has its title bar. */
    fun setCloseButton(view: View) {
        // Only an explicit hasTitleBar of false hides the button; a null webInfo shows it, so call
        // setWebInfo first.
        view.visibility = if (webInfo?.hasTitleBar != false) View.VISIBLE else View.GONE
    }

    fun loadURL(url: String) {
        // A client made while webInfo was still null gets its request here, and a request already
        // set is left alone.
        ToyLog.dd("$screenName loads $url")
        (currentWebView.webViewClient as? NUIWebViewClient)?.let { it.urlRequest = it.urlRequest ?: webInfo }
        currentWebView.webView.loadUrl(url)
    }

    private fun prepare(container: NUIWebView) {
        container.webViewClient = NUIWebViewClient(activity).also { it.urlRequest = webInfo }
        container.webView.webChromeClient = NUIWebChromeClient(activity).also { it.delegate = this }
        // The picked image goes back to the page as a "toyGalleryJS" event.
        container.addJavascriptInterface(NUIGalleryJsInterface(activity, null) { path, data ->
            val detail = JSONObject().put("path", path).put("data", data)
            // detail is spliced in as JSON text, which reads as an object literal, and the event
            // fires in the container that owns this bridge, pop-up or main.
            container.webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('toyGalleryJS', {detail: $detail}));", null)
        })
    }

    override fun createWindow(): NUIWebView? {
        val parent = currentWebView.parent as? ViewGroup ?: return null
        // A former pop-up is removed and destroyed before the new one is made.
        closeWindow()
        return NUIWebView(activity).also {
            prepare(it)
            popupWindow = it
            parent.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override fun closeWindow() {
        popupWindow?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.webView.destroy()
        }
        popupWindow = null
    }

    override fun didDismiss(): Boolean = dismissed

    /** Back closes a pop-up window, then goes back in the page's history, then closes the dialog. */
    override fun onBackPressed() {
        val webView = webContainer?.webView
        when {
            popupWindow != null -> closeWindow()
            webView != null && webView.canGoBack() -> webView.goBack()
            else -> super.onBackPressed()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The flag lets the listener run only for the first dismissal, and didDismiss reports it.
        if (dismissed) return
        dismissed = true
        // This is -1 without a container or history; after a start page and two followed links,
        // currentIndex is 2.
        val index = webContainer?.webView?.copyBackForwardList()?.currentIndex ?: -1
        closeListener?.invoke(webInfo?.url.orEmpty(), index)
    }
}
