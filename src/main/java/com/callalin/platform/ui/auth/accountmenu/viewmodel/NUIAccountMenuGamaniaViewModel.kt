/*
 * Holds observable fields for data binding, which start at 0 and false until a caller sets them.
 */
package com.callalin.platform.ui.auth.accountmenu.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt

/** The account the Gamania account menu shows: its login type and whether Beanfun is bound. */
class NUIAccountMenuGamaniaViewModel {
    val loginType = ObservableInt()
    val isBindBeanfunAccount = ObservableBoolean()
}
