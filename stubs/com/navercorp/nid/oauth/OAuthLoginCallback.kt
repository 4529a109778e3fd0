package com.navercorp.nid.oauth

/** Stand-in (stubs/): the Naver login's answer. */
interface OAuthLoginCallback {
    fun onSuccess()
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}
