package com.callalin.core.requestpostman

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.util.NXWAFErrorObserver
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.NXPNetworkManagerDeserializeRule
import com.callalin.core_ktx.core.networking.createConnectionError
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import com.callalin.core_ktx.core.utils.NXPActivityUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends NXToyRequests and hands each result to its listener on the main thread. An answer that is
 * not the server's (a firewall's page with an error status) is told to the WAF error observers.
 */
class NXToyRequestPostman private constructor() {
    private val wafErrorObservers = CopyOnWriteArrayList<NXWAFErrorObserver>()
    private val deserializeRule = NXPNetworkManagerDeserializeRule()

    fun addWafErrorObserver(observer: NXWAFErrorObserver) {
        wafErrorObservers.addIfAbsent(observer)
    }

    fun postRequest(request: NXToyRequest, listener: NXToyRequestListener) {
        request.asOKHttpCall().enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val error = createConnectionError(request, e)
                complete(listener, NXToyResult(error.errorCode, error.errorText, error.errorDetail))
            }

            override fun onResponse(call: Call, response: Response) {
                complete(listener, response.use { read(request, it) })
            }
        })
    }

    private fun read(request: NXToyRequest, response: Response): NXToyResult {
        val result = try {
            deserializeRule.deserialize(response.body?.string().orEmpty(), request.resultType)
        } catch (e: Exception) {
            null
        }
        if (result != null) {
            return result
        }
        if (!response.isSuccessful) {
            wafErrorObservers.forEach { it.onWafError(response.code) }
        }
        return NXToyResult(NXPErrorCode.PARSE_ERR1.code, "HTTP ${response.code}",
            "The answer to ${request.path} is not a ${request.resultType.simpleName}")
    }

    private fun complete(listener: NXToyRequestListener, result: NXToyResult) {
        NXPActivityUtil.mainHandler.post { listener.onComplete(result) }
    }

    companion object {
        private val instance = NXToyRequestPostman()

        @JvmStatic
        fun getInstance(): NXToyRequestPostman = instance
    }
}
