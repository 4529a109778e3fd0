/*
 * Holds one in-app account's guid, token, email forms, login type and platform user ID as
 * read-only properties, with a custom string form.
 */
package kr.co.callalin.npaccount.auth.account

data class NPInAppAccountInfo(
    val guid: String,
    val npToken: String,
    val email: String,
    val maskedEmail: String,
    val loginType: Int,
    val platformUserID: String
) {
    override fun toString(): String {
        return "NPInAppAccountInfo(guid=$guid, npToken=$npToken, email=$email, maskedEmail=$maskedEmail, loginType=$loginType, platformUserID=$platformUserID)"
    }
}
