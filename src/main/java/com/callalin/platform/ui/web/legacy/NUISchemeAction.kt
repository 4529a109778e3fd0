package com.callalin.platform.ui.web.legacy

import com.callalin.platform.ui.web.legacy.interfaces.NUIWebSchemeActionListener

/**
 * What a page's link to a registered scheme runs.
 */
class NUISchemeAction(val schemeActionListener: NUIWebSchemeActionListener)
