/*
 * Declares how an account-menu view takes its click handlers; both setters take a nullable
 * listener, so an implementation must accept null.
 */
package com.callalin.platform.ui.auth.accountmenu.interfaces

import android.view.View

/** An account-menu view's buttons: its action buttons share one listener, close has its own. */
interface NUIAccountMenuOnClickListener {
    fun setOnClickListener(buttonClickListener: View.OnClickListener?)

    fun setCloseButtonClickListener(listener: View.OnClickListener?)
}
