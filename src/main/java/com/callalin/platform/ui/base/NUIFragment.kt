package com.callalin.platform.ui.base

import android.app.Fragment
import com.callalin.platform.ui.interfaces.NUINavigation
import com.callalin.platform.ui.interfaces.NUIProgress

/**
 * A screen of a NUINavigationDialogBase, which sets itself as both controllers when it shows the
 * fragment.
 */
open class NUIFragment : Fragment() {
    var navigationController: NUINavigation? = null
    var progressController: NUIProgress? = null
}
