/*
 * Shared plumbing for the request managers: a Gson-backed deserializer with the session adapter, a
 * JSON response reader, an OkHttp callback and a blocking bitmap download. An enqueued call runs
 * handleResponse on the OkHttp thread, caches a success, then posts the outcome to the main
 * handler. Cached answers skip all of that.
 */
package com.callalin.core_ktx.core.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.utils.NXPActivityUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Reads response bodies as JSON, sessions through NXPToySessionDeserializer.
 */
class NXPNetworkManagerDeserializeRule : NXPCustomDeserializeField {
    /**
     * Built once per rule instance, on first use. NXToySessionManager makes a new rule on each
     * updateSession.
     */
    private val gson by lazy {
        NXPJsonUtil.defaultGsonBuilder()
            .registerTypeAdapter(NXToySession::class.java, NXPJsonUtil.NXPToySessionDeserializer())
            .create()
    }

    /**
     * Gson answers null for empty input and throws on malformed JSON; readJsonResponse turns both
     * into a parse error.
     */
    override fun <T> deserialize(json: String, type: Class<T>): T? = gson.fromJson(json, type)
}

/**
 * The common handleResponse of the request managers: a status other than 200 gives the error of
 * that status, a body that does not read as the response type a parse error.
 */
internal fun <T : NXPResponse> NXPNetworkManager.readJsonResponse(response: Response, responseType: Class<T>): Result<T> {
    // Only 200 succeeds. Any other status, 204 included, fails before the body is read.
    if (response.code != HttpURLConnection.HTTP_OK) {
        return Result.failure(getErrorCodeByHttpStatus(response.code, responseType))
    }
    val parsed = try {
        // The body can be read only once, and a missing body counts as empty text.
        deserializeRule.deserialize(response.body?.string().orEmpty(), responseType)
    } catch (e: Exception) {
        null
    }
    return parsed?.let { Result.success(it) } ?: Result.failure(createParseError(responseType))
}

/**
 * The OkHttp callback of an enqueued request: the manager reads the response, a successful one is
 * cached, and the outcome reaches the callback on the main thread.
 */
internal fun <T : NXPResponse> enqueueCallback(
    callback: NXPNetworkCallback<T>,
    nxpRequest: NXPRequest,
    manager: NXPNetworkManager,
    responseType: Class<T>
): Callback = object : Callback {
    override fun onFailure(call: Call, e: IOException) {
        val error = createConnectionError(nxpRequest, e)
        NXPActivityUtil.mainHandler.post { callback.onFailure(error) }
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response after handleResponse, so the body has to be consumed inside it.
        val result = response.use { manager.handleResponse(it, responseType) }
        // Caching runs on the OkHttp thread, only for a successful result, and before the callback
        // is posted.
        result.onSuccess { manager.saveCacheIfNeeded(nxpRequest, it) }
        NXPActivityUtil.mainHandler.post {
            // A throwable that isn't NXPError reaches the callback as UNKNOWN_ERROR, with its
            // message as text and its toString as detail.
            result.fold(
                { callback.onSuccess(it) },
                { callback.onFailure(it as? NXPError ?: NXPError(NXPErrorCode.UNKNOWN_ERROR.code, it.message, it.toString())) }
            )
        }
    }
}

internal fun <T : NXPResponse> enqueueCachedResponse(callback: NXPNetworkCallback<T>, cachedResponse: T) {
    // Called directly, so a cached answer reaches the callback on the caller's thread rather than
    // through the main handler.
    callback.onSuccess(cachedResponse)
}

/**
 * Runs the request on the caller's thread and decodes the body as a Bitmap.
 */
internal fun downloadBitmapResponse(client: OkHttpClient, request: Request): Result<Bitmap> {
    // execute blocks until the response arrives, so callers run this off the main thread.
    client.newCall(request).execute().use { response ->
        val bitmap = if (response.isSuccessful) {
            // decodeStream gives null for bytes that aren't an image, which ends in the failure
            // below.
            response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
        } else {
            null
        }
        return bitmap?.let { Result.success(it) } ?: Result.failure(
            NXPError(
                NXPErrorCode.UNKNOWN_ERROR.code,
                "Fail to download image.",
                "HTTP ${response.code}: ${request.url} is not an image"
            )
        )
    }
}
