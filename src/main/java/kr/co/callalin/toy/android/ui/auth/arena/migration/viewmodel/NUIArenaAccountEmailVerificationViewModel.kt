/*
 * Runs the verify and resend-code calls through requestMigration; both share one loading flag and
 * one error field.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.platform.ui.model.NUIError

/** The email's verification: the code the user typed, and sending a new code. */
class NUIArenaAccountEmailVerificationViewModel {
    private val loading = ObservableBoolean(false)
    val error = ObservableField<NUIError>()
    val verifyResult = ObservableBoolean(false)
    val didResendCode = ObservableBoolean(false)

    fun isLoading(): ObservableBoolean = loading

    fun verifyCode(email: String, code: String, uuid: String) {
        requestMigration("/verifyEmail", mapOf("email" to email, "code" to code, "uuid" to uuid), loading, error) {
            // verifyResult is only ever set to true here.
            verifyResult.set(true)
        }
    }

    fun resendCode(email: String, locale: String, uuid: String) {
        // ObservableBoolean notifies only on a change. Resetting to false first lets a second
        // successful resend show again as a change from false to true.
        didResendCode.set(false)
        requestMigration("/resendCode", mapOf("email" to email, "locale" to locale, "uuid" to uuid), loading, error) {
            didResendCode.set(true)
        }
    }
}
