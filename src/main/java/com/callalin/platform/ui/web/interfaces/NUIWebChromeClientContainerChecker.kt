/*
 * A single callback with no arguments: true means dismissed, false means still shown.
 */
package com.callalin.platform.ui.web.interfaces

/**
 * Tells whether the screen holding the WebView has been dismissed.
 */
interface NUIWebChromeClientContainerChecker {
    fun didDismiss(): Boolean
}
