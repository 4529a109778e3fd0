package com.callalin.platform.ui.web.legacy

/**
 * Settings of a web screen (INUIWeb); nothing reads one yet.
 */
class NUIWebSettings
