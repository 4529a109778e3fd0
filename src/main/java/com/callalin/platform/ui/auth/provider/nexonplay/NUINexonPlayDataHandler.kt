/*
 * Turns the URI that a NexonPlay login returns into a Bundle of result fields. The public overload
 * converts the URI to a string, and the private one reads its query, checks errorCode and three
 * required fields, and writes either those fields plus email or a single error flag. The companion
 * keys are shared: the callback activity uses KEY_RESPONSE_ERROR and KEY_BROADCAST_ACTION from
 * here when it builds its broadcast.
 */
package com.callalin.platform.ui.auth.provider.nexonplay

import android.net.Uri
import android.os.Bundle
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPStringUtil

internal class NUINexonPlayDataHandler {


    fun createLoginResult(data: Uri): Bundle {
        val dataString = data.toString()
        return createLoginResult(dataString)
    }

    // 결과 값은 "?" 뒤의 쿼리 파라미터로 전달된다.
    private fun createLoginResult(loginResult: String): Bundle {
        val bundle = Bundle()
        // substringAfter returns the whole string when there is no "?", so a link without a query
        // is parsed as it stands.
        loginResult.substringAfter("?").let {
            val parametersMap = NXPStringUtil.parseQueryString(it)

            // This inner let yields Unit when errorCode is present and null when it is absent, and
            // only the null case reaches the run block below. A non-numeric errorCode makes toInt
            // throw NumberFormatException out of this method.
            parametersMap[KEY_RESPONSE_ERROR_CODE]?.let { errorCodeString ->
                val errorCode = errorCodeString.toInt()
                if (errorCode != NXToyErrorCode.SUCCESS.code) {
                    bundle.putBoolean(KEY_RESPONSE_ERROR, true)
                } else {
                    val requestId = parametersMap[KEY_RESPONSE_REQUEST_ID] ?: ""
                    val token = parametersMap[KEY_RESPONSE_TOKEN] ?: ""
                    val loginType = parametersMap[KEY_RESPONSE_LOGIN_TYPE] ?: ""

                    // A success code with any of these three empty or absent still yields only
                    // error=true, never a partial set of fields.
                    if (requestId.isEmpty() || token.isEmpty() || loginType.isEmpty()) {
                        ToyLog.e(
                            Authentication.AUTHENTICATION,
                            "Required field is missing in the response when parsing NexonPlay login result"
                        )
                        bundle.putBoolean(KEY_RESPONSE_ERROR, true)
                    } else {
                        bundle.putString(KEY_RESPONSE_REQUEST_ID, requestId)
                        bundle.putString(KEY_RESPONSE_TOKEN, token)
                        bundle.putString(KEY_RESPONSE_LOGIN_TYPE, loginType)
                        // Email is optional and is stored as an empty string when absent.
                        bundle.putString(KEY_RESPONSE_EMAIL, parametersMap[KEY_RESPONSE_EMAIL] ?: "")
                    }
                }
            }
        } ?: run {
            ToyLog.e(
                Authentication.AUTHENTICATION,
                "Required field is missing in the response when parsing NexonPlay login result"
            )
            bundle.putBoolean(KEY_RESPONSE_ERROR, true)
        }

        return bundle
    }

    companion object {

        const val KEY_RESPONSE_REQUEST_ID = "requestId"
        const val KEY_RESPONSE_TOKEN = "token"
        const val KEY_RESPONSE_ERROR_CODE = "errorCode"
        const val KEY_RESPONSE_ERROR = "error"
        const val KEY_RESPONSE_LOGIN_TYPE = "loginType"
        const val KEY_RESPONSE_EMAIL = "email"

        const val KEY_BROADCAST_ACTION =
            "com.callalin.platform.ui.auth.provider.nexonplay.NUINexonPlay"
    }
}
