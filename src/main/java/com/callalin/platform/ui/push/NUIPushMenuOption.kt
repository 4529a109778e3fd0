package com.callalin.platform.ui.push

/**
 * Which close button the push settings screen shows.
 */
class NUIPushMenuOption
