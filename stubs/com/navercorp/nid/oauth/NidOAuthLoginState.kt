package com.navercorp.nid.oauth

/** Stand-in (stubs/): whether the Naver login holds a token. */
enum class NidOAuthLoginState {
    NEED_LOGIN,
    OK
}
