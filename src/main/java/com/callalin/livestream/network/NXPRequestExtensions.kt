/*
 * Converts a livestream request into an OkHttp Call. A per-request client adds the headers, the
 * Content-Type header sets the body's media type, and the call is only created, not run.
 */
package com.callalin.livestream.network

import com.callalin.livestream.log.NXPLivestreamLog
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod

internal fun NXPRequest.asOKHttpCall(): Call {
    val okHttpClient = NXPOkHttpClient(this).build()

    /**
     * NXPRequest를 OKHttp의 Request로 변환 하는 과정.
     */
    var mediaType: MediaType? = "application/json".toMediaTypeOrNull()
    // Case-insensitive match, and the last Content-Type header wins. An unparseable value leaves
    // mediaType null.
    headers?.let {headerMap ->
        headerMap.forEach { (key, value) ->
            if(key.equals("Content-Type", ignoreCase = true)) {
                mediaType = value.toMediaTypeOrNull()
            }
        }
    }
    // A body is attached only for methods that require one. POST with a null requestBody makes
    // method() throw.
    val request = Request.Builder().url(requestUrl).method(httpMethod, if(HttpMethod.requiresRequestBody(httpMethod)) requestBody?.toRequestBody(mediaType) else null).build()
    // newCall only prepares the request; the caller must execute or enqueue the returned Call.
    val call: Call = okHttpClient.newCall(request)
    // Logs the method, the URL and the full header map when the call is built, before anything is
    // sent.
    NXPLivestreamLog.dd("### HTTPRequest : \n$httpMethod $requestUrl\nheader:${headers}")
    return call
}
