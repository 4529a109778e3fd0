/*
 * Runs one sign-in through loginViewDelegate and exposes its progress and outcome as observable
 * fields for data binding; requestSignIn returns at once, with nothing changed, when no delegate
 * is set, so the delegate must be assigned first.
 */
package com.callalin.platform.ui.auth.accountmenu.util

import android.app.Activity
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/** A sign-in from the account menu: isLoading while it runs, then its result in loginResult. */
class NUIAccountMenuDialogModel {
    val isLoading = ObservableBoolean(false)
    val loginResult = ObservableField<ToyLoginResult?>()
    var loginViewDelegate: NUILoginViewDelegate? = null

    fun requestSignIn(activity: Activity, loginType: NXPLoginType) {
        val delegate = loginViewDelegate ?: return
        isLoading.set(true)
        // loginType.value is the Int code that the delegate expects.
        delegate.loginWithType(activity, loginType.value) { result ->
            isLoading.set(false)
            // A result that is not already a ToyLoginResult is wrapped into one with its error
            // code, text and detail (nulls become empty strings) and the Login request tag, so
            // observers always get a ToyLoginResult.
            loginResult.set(
                result as? ToyLoginResult
                    ?: ToyLoginResult(result.errorCode, result.errorText.orEmpty(), result.errorDetail.orEmpty(), NXToyRequestTag.Login.value)
            )
        }
    }
}
