package com.callalin.platform.auth.model

/**
 * The account a provider signed in: its login type, the provider's user id, the credential the
 * sign-in service checks (a token, kept as chars) and the email when the provider gives one.
 */
class NXPProviderAuthenticationInfo(
    val loginType: Int,
    val memberId: String?,
    val password: CharArray?,
    val email: String?
)
