/*
 * The single alert mode the login-history dialog is created with.
 */
package kr.co.callalin.toy.android.ui.auth.history

/** How the login-history popup asks: AGREE shows the history with a confirm button. */
enum class NXPLoginHistoryAlertType {
    AGREE
}
