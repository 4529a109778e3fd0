/*
 * Data-binding adapters that fill TextViews on the arena account migration screens. Three of them
 * show a last-access date, a notice naming the login provider with an optional masked email, and a
 * two-line completion message. The fourth shows an error message and can hide its view. Each text
 * comes from a format string loaded through NXToyLocaleManager and filled with String.format.
 * Provider names come from getNameFromLoginType, using a context localized by NUILocaleManager.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration

import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.callalin.npaccount.R
import kr.co.callalin.npaccount.NXToyLocaleManager
import com.callalin.platform.ui.auth.accountmenu.adapter.getNameFromLoginType
import com.callalin.platform.ui.util.NUILocaleManager

@BindingAdapter("arenaAccountLastAccessDate")
fun setLastAccessDate(textview: TextView, lastAccessDate: String?) {
    // A null or empty date returns early, so the view keeps whatever text it had and is not
    // cleared.
    if (lastAccessDate.isNullOrEmpty()) return

    val localeManager = NXToyLocaleManager.getInstance(textview.context)
    val formatText = localeManager.getString(R.string.npres_auth_arena_prev_account_last_access_date_text)
    textview.text = String.format(formatText, lastAccessDate)
}
@BindingAdapter("providerCodeForMigration", "maskedEmailForMigration")
fun setArenaAccountMigrationNoticeDescription(textview: TextView, providerType: Int, maskedEmail: String?){
    val providerName = getNameFromLoginType(NUILocaleManager.localizedContext(textview.context), providerType)
    // Example: provider name "N" with email "a***@b.c" gives "N+a***@b.c". A null or blank email
    // gives just "N".
    val providerInfo = if (maskedEmail.isNullOrBlank()) providerName else "$providerName+$maskedEmail"

    val localeManager = NXToyLocaleManager.getInstance(textview.context)
    val formatText = localeManager.getString(R.string.npres_auth_arena_account_migration_notice_description_text)
    textview.text = String.format(formatText, providerInfo)
}

@BindingAdapter("migrationCompletedProviderCode", "migrationCompletedTPAEmail")
fun setArenaAccountMigrationCompletionDescription(textview: TextView, currentProviderType: Int, currentTPAEmail: String?) {
    val providerName = getNameFromLoginType(NUILocaleManager.localizedContext(textview.context), currentProviderType)
    val providerInfo = if (currentTPAEmail.isNullOrBlank()) providerName else "$providerName+$currentTPAEmail"

    val localeManager = NXToyLocaleManager.getInstance(textview.context)
    val descriptionFormatText = localeManager.getString(R.string.npres_auth_arena_account_creation_completion_text)
    val targetMessageFormatText = localeManager.getString(R.string.npres_auth_arena_account_migration_completion_text)


    val targetMessageText = String.format(targetMessageFormatText, providerInfo)

    // The creation text goes in as plain text, not as a format. The filled migration line follows
    // it after a newline.
    textview.text = String.format("%s\n%s", descriptionFormatText, targetMessageText)

}
@BindingAdapter(value = ["errorMessage", "hideWhenEmpty"], requireAll = false)
fun setErrorMessage(textview: TextView, message: String?, hideWhenEmpty: Boolean = true){
    textview.text = message

    if (hideWhenEmpty) {
        textview.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
