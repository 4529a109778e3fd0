package com.callalin.core.requestpostman

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.NXPErrorCode
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Sends requests and answers each listener on the main thread.
 */
class NXToyRequestPostman private constructor() {
    private val scope = MainScope()

    fun postRequest(request: NXToyRequest, listener: NXToyRequestListener) =
        postRequest(request, DEFAULT_TIMEOUT_MS, 0, listener)

    /**
     * A request that gets no answer within timeoutMs ends with NETWORK_TIMEOUT; a failed one is
     * sent again up to retryCount more times.
     */
    fun postRequest(request: NXToyRequest, timeoutMs: Int, retryCount: Int, listener: NXToyRequestListener) {
        scope.launch {
            var result: NXToyResult
            var tries = 0
            do {
                result = withTimeoutOrNull(timeoutMs.toLong()) { request.send() }
                    ?: NXToyResult(NXPErrorCode.NETWORK_TIMEOUT.code, "Network timeout.", "No answer in $timeoutMs ms.")
            } while (result.errorCode != 0 && tries++ < retryCount)
            listener.onComplete(result)
        }
    }

    companion object {
        private const val DEFAULT_TIMEOUT_MS = 30000
        private val instance = NXToyRequestPostman()

        @JvmStatic
        fun getInstance(): NXToyRequestPostman = instance
    }
}
