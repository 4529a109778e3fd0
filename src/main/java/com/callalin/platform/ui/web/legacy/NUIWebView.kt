/*
 * Wraps one WebView in a FrameLayout so that callers set clients and bridges through a single
 * object, with the settings applied once at construction.
 */
package com.callalin.platform.ui.web.legacy

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface

/**
 * The SDK's web container: a WebView with scripts, storage and pop-up windows on, filling this view.
 */
@SuppressLint("SetJavaScriptEnabled")
class NUIWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val webView: WebView = WebView(context)

    /**
     * The setter also hands the client to the WebView; the initial value never reaches it, because
     * a property initializer skips the setter.
     */
    var webViewClient: WebViewClient = WebViewClient()
        set(value) {
            field = value
            webView.webViewClient = value
        }

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }
    }

    /** Lets the page call the object under its name. */
    fun addJavascriptInterface(jsInterface: NUIWebJavascriptInterface) {
        // The page sees the object as a global under jsInterface.name, and a second object of that
        // name replaces the first.
        webView.addJavascriptInterface(jsInterface, jsInterface.name)
    }
}
