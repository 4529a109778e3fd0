/*
 * Declares what a navigation host offers its screens: the title bar's back button and title, going
 * back, closing, and showing another screen. The screens are platform android.app.Fragment
 * instances.
 */
package com.callalin.platform.ui.interfaces

import android.app.Fragment

/**
 * Moves between the screens of a navigation dialog, and its title bar.
 */
interface NUINavigation {
    fun getBackButtonVisibility(): Int
    fun setBackButtonVisibility(visibility: Int)
    fun getNavigationTitle(): String
    fun setNavigationTitle(value: String)
    fun back(fragment: Fragment?)
    fun close(fragment: Fragment?)
    fun navigate(fragment: Fragment, addToBackStack: Boolean)

    /** Shows the fragment with a way back to the current one. */
    fun navigate(fragment: Fragment) = navigate(fragment, true)
}
