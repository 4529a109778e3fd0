package com.callalin.core.requestpostman.request

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.NXPError

/**
 * A request that the postman sends: it goes out through the SDK's network layer and answers its
 * result, whose errorCode is 0 on success.
 */
abstract class NXToyRequest {
    internal abstract suspend fun send(): NXToyResult

    /** The network layer's answer as a result: its error, or what [success] makes of it. */
    protected fun <T> Result<T>.toToyResult(success: (T) -> NXToyResult): NXToyResult = fold(success) {
        val error = it as? NXPError ?: NXPError(NXPErrorCode.UNKNOWN_ERROR.code, it.toString())
        NXToyResult(error.errorCode, error.errorText, error.errorDetail)
    }
}
