/*
 * Drives the two steps after the form. signUp posts the email and encrypted password, and the
 * member ID it yields feeds linkAccount, which attaches it to the previous account. Both steps
 * share the loading flag and the error field.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.platform.ui.model.NUIError

/** A member that signed up and waits to be linked to the previous account. */
data class NUIPendingSignUpUser(val memberID: String)

/**
 * The Arena sign-up of the migration: signUp answers the pending member (or the error, such as
 * the email's verification), linkAccount links it to the previous account and completes the
 * migration, or answers the guid the account is already linked to.
 */
class NUIArenaSignUpViewModel {
    private val loading = ObservableBoolean(false)
    val error = ObservableField<NUIError>()
    val pendingSignUpUser = ObservableField<NUIPendingSignUpUser>()
    val didCompleteMigration = ObservableBoolean(false)
    val arenaAccountLinkedGuid = ObservableField<String?>()

    fun isLoading(): ObservableBoolean = loading

    fun signUp(email: String, encryptedPassword: String) {
        // Clearing first keeps an earlier error from staying on screen while this request runs.
        error.set(null)
        requestMigration("/signUp", mapOf("email" to email, "password" to encryptedPassword), loading, error) {
            // A missing member ID becomes an empty string.
            pendingSignUpUser.set(NUIPendingSignUpUser(it.memberID.orEmpty()))
        }
    }

    fun linkAccount(pendingSignUpUserMemberID: String, prevGuid: String, prevMemberID: String) {
        val values = mapOf("memberID" to pendingSignUpUserMemberID, "prevGuid" to prevGuid, "prevMemberID" to prevMemberID)
        requestMigration("/link", values, loading, error) {
            // Only a null or empty linkedGuid marks the migration complete. Any other value means
            // the account is already linked, and didCompleteMigration stays unchanged.
            if (it.linkedGuid.isNullOrEmpty()) didCompleteMigration.set(true) else arenaAccountLinkedGuid.set(it.linkedGuid)
        }
    }
}
