/*
 * Carries one dialog page's URL and link rules from its base, plus its screen and title-bar
 * choices.
 */
package com.callalin.platform.ui.web.legacy

/**
 * A page for the web dialog: full screen or a floating window, with or without its title bar.
 */
class NUIWebInfo @JvmOverloads constructor(url: String, val isFullScreen: Boolean = true) : NUIWebURLRequest(url) {
    var hasTitleBar: Boolean = true
}
