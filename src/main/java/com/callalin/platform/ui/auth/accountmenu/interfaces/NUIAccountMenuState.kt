/*
 * createView receives the dialog, so a state can reach its activity, delegates and changeState
 * from there; NUIAccountMenuChangeState needs createView called before
 * setCloseButtonClickListener.
 */
package com.callalin.platform.ui.auth.accountmenu.interfaces

import android.view.View
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog

/** A screen of the account menu: its view, its close button and what back does on it. */
interface NUIAccountMenuState {
    fun createView(dialog: NUIAccountMenuDialog): View

    fun setCloseButtonClickListener(listener: View.OnClickListener)

    fun onBackPressed(dialog: NUIAccountMenuDialog)
}
