/*
 * postRequest runs in a main-thread coroutine scope that is never cancelled, repeats request.send
 * under a timeout, and calls the listener once with the last result. call adapts OkHttp's callback
 * to a suspension, and read turns the answer into a result or a parse error.
 */
package com.callalin.core.requestpostman

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.util.NXWAFErrorObserver
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.NXPNetworkManagerDeserializeRule
import com.callalin.core_ktx.core.networking.createConnectionError
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume

/**
 * Sends NXToyRequests and hands each result to its listener on the main thread. An answer that is
 * not the server's (a firewall's page with an error status) is told to the WAF error observers.
 */
class NXToyRequestPostman private constructor() {
    /**
     * Copy-on-write, so observers can be added while read notifies them on an OkHttp thread.
     */
    private val wafErrorObservers = CopyOnWriteArrayList<NXWAFErrorObserver>()
    private val deserializeRule = NXPNetworkManagerDeserializeRule()
    private val scope = MainScope()

    fun addWafErrorObserver(observer: NXWAFErrorObserver) {
        wafErrorObservers.addIfAbsent(observer)
    }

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
            // A do-while with post-increment: the first send always happens, and any result whose
            // errorCode is not 0 is retried. For example, retryCount 2 gives up to 3 sends,
            // because tries 0 and 1 pass and 2 stops the loop.
            do {
                // On timeout, withTimeoutOrNull cancels the send and gives null, which becomes a
                // NETWORK_TIMEOUT result that counts as a failure.
                result = withTimeoutOrNull(timeoutMs.toLong()) { request.send() }
                    ?: NXToyResult(NXPErrorCode.NETWORK_TIMEOUT.code, "Network timeout.", "No answer in $timeoutMs ms.")
            } while (result.errorCode != 0 && tries++ < retryCount)
            listener.onComplete(result)
        }
    }

    /** Sends the request to its server and reads the answer as the request's resultType. */
    internal suspend fun call(request: NXToyRequest): NXToyResult = suspendCancellableCoroutine { continuation ->
        val call = request.asOKHttpCall()
        // Cancelling the coroutine, as the timeout does, cancels the OkHttp call too.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val error = createConnectionError(request, e)
                // Connection failures become a result rather than an exception, so postRequest can
                // retry them.
                continuation.resume(NXToyResult(error.errorCode, error.errorText, error.errorDetail))
            }

            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response.use { read(request, it) })
            }
        })
    }

    private fun read(request: NXToyRequest, response: Response): NXToyResult {
        // Any exception in reading or deserializing, including one from a missing body read as "",
        // falls through as null.
        val result = try {
            deserializeRule.deserialize(response.body?.string().orEmpty(), request.resultType)
        } catch (e: Exception) {
            null
        }
        if (result != null) {
            return result
        }
        // For example, a 403 with a firewall page tells each observer 403, while a 200 with an
        // unreadable body tells no one; both end as PARSE_ERR1.
        if (!response.isSuccessful) {
            wafErrorObservers.forEach { it.onWafError(response.code) }
        }
        return NXToyResult(NXPErrorCode.PARSE_ERR1.code, "HTTP ${response.code}",
            "The answer to ${request.path} is not a ${request.resultType.simpleName}")
    }

    companion object {
        private const val DEFAULT_TIMEOUT_MS = 30000
        private val instance = NXToyRequestPostman()

        @JvmStatic
        fun getInstance(): NXToyRequestPostman = instance
    }
}
