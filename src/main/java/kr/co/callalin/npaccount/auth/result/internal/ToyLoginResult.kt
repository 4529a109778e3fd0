/*
 * Internal login result: the envelope's error code, text and detail, plus the answer in an
 * immutable ResultSet that Java callers can leave out through @JvmOverloads to get one with every
 * default.
 */
package kr.co.callalin.npaccount.auth.result.internal

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The result of a login: its code and texts, and what the sign-in service answered with it (the
 * account on success; the pending account and the one it replaces when the service asks for more).
 */
class ToyLoginResult @JvmOverloads constructor(
    errorCode: Int,
    errorText: String,
    errorDetail: String,
    requestTag: Int,
    val result: ResultSet = ResultSet()
) : NXToyResult(errorCode, errorText, errorDetail) {
    /**
     * The envelope constructor called here takes no tag, so the tag is set once it has run.
     */
    init {
        this.requestTag = requestTag
    }

    data class ResultSet(
        val guid: String = "",
        val token: String = "",
        val npsn: Long = 0,
        val loginType: Int = 0,
        val prevGuid: String = "",
        val prevMemberId: String = "",
        val prevMemberType: Int = 0
    )
}
