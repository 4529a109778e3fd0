package com.navercorp.nid.profile

/** Stand-in (stubs/): the answer of the Naver profile call. */
interface NidProfileCallback<T> {
    fun onSuccess(response: T)
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}
