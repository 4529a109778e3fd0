/*
 * Receives what NUIFragment's dispatch methods send: any value on success, an NUIError on failure.
 */
package com.callalin.platform.ui.base

import com.callalin.platform.ui.model.NUIError

/** The outcome of a NUIFragment's screen, for the dialog that shows it. */
interface NUIFragmentCallback {
    fun onSuccess(result: Any)
    fun onFailure(error: NUIError)
}
