package com.navercorp.nid.oauth

/** Stand-in (stubs/): the Naver SDK's error codes that NUINaver reads. */
enum class NidOAuthErrorCode(val code: String) {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    CLIENT_ERROR_NO_CLIENTID("no_client_id"),
    SERVER_ERROR_ACCESS_DENIED("access_denied"),
    ACTIVITY_IS_SINGLE_TASK("activity_is_single_task"),
    NOT_SIGNED_IN("not_signed_in")
}
