/*
 * Holds the three values the completion screen binds to. Each starts empty or 0 until initialize
 * sets all three together.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

/** The completion screen's accounts: the new Arena account and the provider's account it took. */
class NUIArenaAccountMigrationCompletionViewModel {
    val accountEmail = ObservableField<String>()
    val tpaEmail = ObservableField<String>()
    val providerCode = ObservableInt()

    fun initialize(accountEmail: String, tpaEmail: String, providerCode: Int) {
        this.accountEmail.set(accountEmail)
        this.tpaEmail.set(tpaEmail)
        this.providerCode.set(providerCode)
    }
}
