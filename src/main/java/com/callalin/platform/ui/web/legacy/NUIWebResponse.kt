package com.callalin.platform.ui.web.legacy

/**
 * The result a web screen hands to NUIWebListener; nothing sends one yet.
 */
class NUIWebResponse
