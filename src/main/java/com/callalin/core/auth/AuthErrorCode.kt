/*
 * Maps the sign-in service's integer codes 3001 to 3013 to constants. The lookup scans the entries
 * in order, so 3006 gives NeedAuth and 4000 gives null.
 */
package com.callalin.core.auth

/**
 * The sign-in service's error codes that the login screens act on; the service sends value as the
 * result's errorCode.
 */
enum class AuthErrorCode(val value: Int) {
    /**
     * Each value must stay unique, since the lookup returns the first entry that matches.
     */
    UserCancel(3001),
    NotVerifiedKrpcUser(3002),
    UsingNpsnUserNeedResolve(3003),
    InactiveAccount(3004),
    WithdrawalProcessingByTheUser(3005),
    NeedAuth(3006),
    NsrrsBlockIdentityVerification(3007),
    NsrrsCommonBlock(3008),
    NeedToCreateArenaAccount(3009),
    AuthBannedUser(3010),
    NeedChannelingAgree(3011),
    NoActionRequired(3012),
    ArenaAuthNeedEmailVerification(3013);

    companion object {
        /** The code of the value, or null for a code the screens have no handling of. */
        @JvmStatic
        fun convertIntErrorCodeToEnumErrorCode(value: Int): AuthErrorCode? = entries.firstOrNull { it.value == value }
    }
}
