/*
 * Turns failures of the networking layer into NXPError values, each mapped to an NXPErrorCode: a
 * response that cannot be parsed, an IOException from the HTTP call, or an HTTP status code. For
 * connection failures, the user-facing text is localized with the locale read from the common
 * preference controller, while the detail string names the network manager for developers.
 * NXPError is a Throwable, so it can be carried by Result.failure, and also an NXPResponse, so it
 * serializes to JSON like any response.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.assembledParameters
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Logged at error level before returning; the message carries only the simple name of the target
 * class, not the response body.
 */
internal fun createParseError(responseType : Class<out NXPResponse>): NXPError {
    val msg = "Fail to convert response. Can not convert response to '${responseType.simpleName}' class"
    ToyLog.e(DefaultCategory.COMMON, msg)
    return NXPError(NXPErrorCode.PARSE_ERR1.code, msg)
}

internal fun createConnectionError(nxpRequest: NXPRequest, e: IOException): NXPError {
    // Read once per call, so every branch localizes its text with the same locale.
    val language: String = NXToyCommonPreferenceController.getInstance().locale
    // Each known IOException subtype picks its own NXPErrorCode and is logged only at debug level;
    // any other IOException falls to the else branch.
    return when (e) {

        is SocketTimeoutException -> {
            ToyLog.d(message = "Catch Network time out, Please check your network environment. ")
            val errorCode = NXPErrorCode.NETWORK_TIMEOUT
            NXPError(
                errorCode.code,
                NXPNetworkUtil.convertLocalizedErrorText(language, errorCode),
                "${NXPNetworkManager::class.java.simpleName} catch Network time out exception, Please check your network environment. : $e"
            )
        }

        is UnknownHostException -> {
            ToyLog.d(message = "Catch Network unavailable exception, Please check your network environment. ${e.message}")
            val errorCode = NXPErrorCode.NETWORK_UNAVAILABLE
            NXPError(
                errorCode.code,
                NXPNetworkUtil.convertLocalizedErrorText(language, errorCode),
                "${NXPNetworkManager::class.java.simpleName} catch unknown host exception, " +
                    "Please check your network environment. : ${e.message}"
            )
        }

        is ConnectException -> {
            ToyLog.d(message = "Catch Connect exception, Please check Toy Server environment. ${e.message}")
            val errorCode = NXPErrorCode.NETWORK_CONNECTION_LOST
            NXPError(
                errorCode.code,
                NXPNetworkUtil.convertLocalizedErrorText(language, errorCode),
                "${NXPNetworkManager::class.java.simpleName} catch Connection exception, Please check Toy Server environment.: $e"
            )
        }

        else -> {
            // Only the unknown case rebuilds the full request URL, base URL plus path plus
            // assembled parameters, and logs it at error level.
            val url = nxpRequest.baseUrl + nxpRequest.path + nxpRequest.assembledParameters()
            val msg = "Fail to convert error response. UnknownError. request:$url, okHttpError:$e"
            ToyLog.e(DefaultCategory.COMMON, msg)

            val errorCode = NXPErrorCode.UNKNOWN_ERROR
            // This is the only branch that fills stackTraceText; the object keeps the trace even
            // though the JSON form leaves it out.
            NXPError(
                errorCode.code,
                NXPNetworkUtil.convertLocalizedErrorText(language, errorCode),
                "${NXPNetworkManager::class.java.simpleName} catch exception, Please check environment.: $e",
                e.stackTraceToString()
            )
        }
    }
}

internal fun getErrorCodeByHttpStatus(
    httpStatusCode: Int,
    responseType: Class<out NXPResponse>
): NXPError {
    // Bounds are checked from the bottom up, so each branch covers the range from the previous
    // bound up to its own. For example, 302 maps to NEED_ADDITIONAL_ACTION, 404 to UNKNOWN_ERROR,
    // 503 to TOYSERVER_INTERNAL_SERVER_ERROR, and 600 or above to INVALID_ARGS. Any value below
    // 300, including zero or negative ones, yields the SUCCESS code.
    return if (httpStatusCode < 300) {
        NXPError(
            NXPErrorCode.SUCCESS.code,
            "Need to redirection.",
            "Request success but need to redirection. Please check network manager"
        )
    } else if (httpStatusCode < 400) {
        NXPError(
            NXPErrorCode.NEED_ADDITIONAL_ACTION.code,
            "Need to additional action.",
            "Request success but need to additional action. Please check network manager"
        )
    } else if (httpStatusCode < 500) {
        NXPError(
            NXPErrorCode.UNKNOWN_ERROR.code,
            "Unknown request type.",
            "${NXPNetworkManager::class.java.simpleName} can not make error result, due to unknown request type."
        )
    } else if (httpStatusCode < 600) {
        NXPError(
            NXPErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.code,
            "Internal server error.",
            "Request success but toy internal server error. Please Check Toy server environment."
        )
    } else {
        // This is the only branch whose user-facing text includes the response class name.
        NXPError(
            NXPErrorCode.INVALID_ARGS.code,
            "${responseType.simpleName} Unknown error",
            "Please Check toy's network manager"
        )
    }
}

/**
 * The SDK's error: a code from NXPErrorCode or the server, a user-facing text, a detail for the
 * developer and, for unknown errors, the stack trace.
 */
open class NXPError @JvmOverloads constructor(
    val errorCode: Int = NXPErrorCode.SUCCESS.code,
    val errorText: String? = "",
    val errorDetail: String? = "",
    val stackTraceText: String? = null
) : Throwable(errorText), NXPResponse {

    /**
     * Serializes only the code, text and detail, leaving stackTraceText out. A null from the
     * compact serializer becomes an empty string, while the pretty-printing path returns whatever
     * the utility returns.
     */
    override fun toJsonString(prettyPrinting: Boolean): String {
        val map = mapOf("errorCode" to errorCode, "errorText" to errorText, "errorDetail" to errorDetail)
        return if (prettyPrinting) NXPJsonUtil.toPrettyPrintingJsonString(map) else NXPJsonUtil.toJsonString(map).orEmpty()
    }

    /**
     * String conversion and logging of the error therefore print the JSON form, using the
     * interface's default printing flag.
     */
    override fun toString(): String = toJsonString()
}
