/*
 * Wraps another listener: the refusal text is shown first, and the same result reaches the wrapped
 * listener only when the user presses confirm.
 */
package kr.co.callalin.npaccount.services

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.toy.listener.NPListener

/**
 * Tells a blocked user why the sign-in service refused them: the service's text in an alert,
 * whose confirm hands the result on to the listener.
 */
class NXPBanUserHandler(private val activity: Activity, private val listener: NPListener?) : NPListener {
    override fun onResult(result: NXToyResult) {
        NUIAlertDialog(activity).apply {
            setMessage(result.errorText)
            // The label comes through NUILocaleManager's localized context; with a null listener
            // the button hands nothing on.
            setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm)) {
                listener?.onResult(result)
            }
        }.show()
    }
}
