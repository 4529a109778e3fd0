/*
 * Maps the network layer's error codes to display text, and tests whether an Int code is one of
 * the three network failures. Both functions treat the same three codes specially.
 */
package com.callalin.core_ktx.core.utils

import com.callalin.core_ktx.core.NXPErrorCode

object NXPNetworkUtil {

    /**
     * The user-facing text of a network error code, in Korean for "ko" and in English otherwise.
     */
    fun convertLocalizedErrorText(language: String, code: NXPErrorCode): String {
        // This is a case-sensitive prefix test: "ko" and "ko_KR" give Korean, while "KO_KR" or
        // "en" give English.
        val korean = language.startsWith("ko")
        return when (code) {
            // Each branch picks one of two fixed strings. Any code other than the three listed
            // ones falls through to the unknown-error text.
            NXPErrorCode.NETWORK_TIMEOUT ->
                if (korean) "네트워크 응답 시간이 초과되었습니다." else "The network timed out."
            NXPErrorCode.NETWORK_UNAVAILABLE ->
                if (korean) "네트워크에 연결할 수 없습니다." else "The network is unavailable."
            NXPErrorCode.NETWORK_CONNECTION_LOST ->
                if (korean) "서버와의 연결이 끊어졌습니다." else "The connection to the server was lost."
            else ->
                if (korean) "알 수 없는 오류가 발생했습니다." else "An unknown error occurred."
        }
    }

    /** Whether the code is one of the network layer's network errors (timeout, unavailable, lost). */
    fun isNetworkError(code: Int): Boolean = code == NXPErrorCode.NETWORK_TIMEOUT.code ||
        code == NXPErrorCode.NETWORK_UNAVAILABLE.code || code == NXPErrorCode.NETWORK_CONNECTION_LOST.code
}
