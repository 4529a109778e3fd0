/*
 * Pairs a page URL with mutable link rules, and addSchemeAction creates the scheme map on first
 * use.
 */
package com.callalin.platform.ui.web.legacy

import com.callalin.platform.ui.web.legacy.interfaces.NUIWebSchemeActionListener

/**
 * A page to load and the rules for its links: scheme actions run their listener, links on
 * inAppWebLinkURLs stay in the WebView (any other then opens the browser), links on webLinkURLs
 * open outside.
 */
open class NUIWebURLRequest(val url: String) {
    var schemeActions: MutableMap<String, NUISchemeAction>? = null
    var inAppWebLinkURLs: MutableList<String> = mutableListOf()
    var webLinkURLs: MutableList<String>? = null

    /**
     * Adding a scheme again replaces its former action, as the map keeps one per key.
     */
    fun addSchemeAction(scheme: String, listener: NUIWebSchemeActionListener) {
        (schemeActions ?: mutableMapOf<String, NUISchemeAction>().also { schemeActions = it })[scheme] = NUISchemeAction(listener)
    }
}
