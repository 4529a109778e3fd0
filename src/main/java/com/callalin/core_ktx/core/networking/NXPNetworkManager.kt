/*
 * Runs an NXPRequest through OkHttp and delivers a typed NXPResponse, either by suspending in
 * execute or through a callback in enqueue. Requests that implement NXPCacheable are first
 * answered from their cache; a cached value that cannot be cast to the expected type is removed,
 * and the request goes to the network instead. Subclasses supply handleResponse, which turns the
 * raw OkHttp Response into a Result, and successful results are written back to the cache. The
 * companion adds a standalone bitmap download.
 */
package com.callalin.core_ktx.core.networking

import android.graphics.Bitmap
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import kotlin.io.use

abstract class NXPNetworkManager {

    /**
     * Open so a subclass can replace the field rules used when deserializing responses.
     */
    internal open val deserializeRule : NXPCustomDeserializeField = NXPNetworkManagerDeserializeRule()

    internal open suspend fun <T : NXPResponse> execute(nxpRequest: NXPRequest, responseType: Class<T>): Result<T> {
        // The OkHttp call is built before the cache check, even when the cache answers the
        // request.
        val okHttpCall = nxpRequest.asOKHttpCall()

        if (nxpRequest is NXPCacheable) {
            val cachedResponse = nxpRequest.getCachedResponse()
            if (cachedResponse != null) {
                try {
                    // Class.cast throws ClassCastException when the cached object is not a T,
                    // which sends control to the catch and then on to the network.
                    return Result.success(responseType.cast(cachedResponse))
                } catch (e: Exception) {
                    nxpRequest.removeCacheResponse()
                    ToyLog.e(DefaultCategory.COMMON, e.stackTraceToString())
                }
            }
        }

        // Set when the call fails with an IOException, so a connection error can be built
        var connectionError : IOException? = null
        // The blocking execute runs on the IO dispatcher. The block yields null only from the
        // catch, after connectionError has been set, so the non-null assertion in the fallback
        // holds.
        return withContext(Dispatchers.IO) {
            try {
                okHttpCall.execute()
            } catch (e: IOException) {
                connectionError = e
                null
            }
        }?.use { response ->
            val result = handleResponse(response, responseType)
            // The surrounding use closes the response once handleResponse returns. Only a
            // successful result is cached, with getOrNull supplying the value.
            if (result.isSuccess) {
                saveCacheIfNeeded(nxpRequest, result.getOrNull())
            }
            result
        } ?: Result.failure(createConnectionError(nxpRequest , connectionError!!))

    }

    internal open fun <T : NXPResponse> enqueue(
        nxpRequest: NXPRequest,
        responseType: Class<T>,
        callback: NXPNetworkCallback<T>
    ) {
        val okHttpCall = nxpRequest.asOKHttpCall()

        if (nxpRequest is NXPCacheable) {
            val cachedResponse = nxpRequest.getCachedResponse()
            if (cachedResponse != null) {
                try {
                    val typedResponse = responseType.cast(cachedResponse)
                    // The cached value is delivered on the main dispatcher in a new coroutine, and
                    // the return below skips the network call.
                    CoroutineScope(Dispatchers.Main).launch {
                        enqueueCachedResponse(callback, typedResponse)
                    }
                    return
                } catch (e: Exception) {
                    nxpRequest.removeCacheResponse()
                    ToyLog.e(DefaultCategory.COMMON, e.stackTraceToString())
                }
            }
        }

        // Without a usable cache entry, the request runs asynchronously; the callback built here
        // receives this manager and the response type.
        okHttpCall.enqueue(enqueueCallback(callback, nxpRequest, this, responseType))
    }

    abstract fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T>

    /**
     * Does nothing for a non-cacheable request or a null response; otherwise the request itself
     * decides whether to store the response.
     */
    open fun <T : NXPResponse> saveCacheIfNeeded(nxpRequest: NXPRequest, response: T?) {
        if(nxpRequest !is NXPCacheable) {
            return
        }

        if (response != null) {
            nxpRequest.saveCacheIfNeeded(response)
        }

    }

    companion object {

        suspend fun downloadBitmap(url: String): Result<Bitmap> {
            // A new client is built for each download, separate from the calls built for requests.
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()

            return try {
                withContext(Dispatchers.IO) {
                    return@withContext downloadBitmapResponse(client, request)
                }
            } catch (e: IOException) {
                return Result.failure(e)
            }
        }

    }
}
