/*
 * Holds what its host dialog hands it: two controllers, a result callback and access to localized
 * strings. The screen reports its outcome through the dispatch methods, which go nowhere until a
 * callback is set.
 */
package com.callalin.platform.ui.base

import android.app.Activity
import android.app.Fragment
import android.content.Context
import com.callalin.platform.ui.interfaces.NUINavigation
import com.callalin.platform.ui.interfaces.NUIProgress
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * A screen of a NUINavigationDialogBase, which sets itself as both controllers when it shows the
 * fragment. The screen's outcome goes to the callback its dialog sets.
 */
open class NUIFragment : Fragment() {
    var navigationController: NUINavigation? = null
    var progressController: NUIProgress? = null
    /**
     * This is private and set only through setFragmentCallback, so only that call changes where
     * results go.
     */
    private var fragmentCallback: NUIFragmentCallback? = null

    val applicationContext: Context get() = activity.applicationContext

    fun setFragmentCallback(callback: NUIFragmentCallback) {
        fragmentCallback = callback
    }

    /**
     * The result defaults to Unit for screens that finish with nothing to hand back.
     */
    fun dispatchSuccessResult(result: Any = Unit) {
        fragmentCallback?.onSuccess(result)
    }

    fun dispatchFailureResult(code: Int, message: String, detail: String?) {
        fragmentCallback?.onFailure(NUIError(code, message, detail))
    }

    /** The string in the SDK's language. */
    fun getNestedString(activity: Activity, resId: Int): String = NUILocaleManager.getString(activity, resId)
}
