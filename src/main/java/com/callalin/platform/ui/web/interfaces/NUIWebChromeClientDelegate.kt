package com.callalin.platform.ui.web.interfaces

import com.callalin.platform.ui.web.legacy.NUIWebView

/**
 * Opens and closes the pop-up windows that a page asks for.
 */
interface NUIWebChromeClientDelegate {
    /** A new WebView shown over the page, or null to refuse the pop-up. */
    fun createWindow(): NUIWebView?

    fun closeWindow()
}
