/*
 * Turns an NXPRequest into an OkHttp Call. asOKHttpCall joins baseUrl, path and the query string
 * from assembledParameters, and adds a body from getRequestBody only for methods OkHttp says need
 * one. Then combineHeaders merges additionalHeaders and fixed session and game headers into the
 * request's own headers map and copies them onto the builder. The body is JSON, encrypted when the
 * request is also NXPEncryptable.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.NXPOkHttp
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.service.games.NXPGames
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod
import java.net.URLEncoder

/**
 * A call to a game server: where it goes, how, and what it carries.
 */
interface NXPRequest {
    val httpMethod: NXPHttpMethod
    val requestValues: Map<String, Any?>?
    val pathVariable: List<Pair<String, String>>?
    val baseUrl: String
    val path: String
    val headers: MutableMap<String, Any>
    val additionalHeaders: Map<String, Any>?
    val contentType: String
        get() = "application/json; charset=utf-8"
}

fun NXPRequest.assembledParameters(): String {
    var params = ""
    // OkHttp's HttpMethod decides this: for body methods such as POST or PUT the values travel in
    // the body, so no query string is built.
    if (HttpMethod.requiresRequestBody(this.httpMethod.name)) {
        ToyLog.dd("${this::class.simpleName}(${this.httpMethod.name}) does not require url parameters")
        return params
    }

    // Each entry is key=value with the value URL-encoded: {a=1, b=x&y} gives "?a=1&b=x%26y"; a
    // null or empty map gives "".
    this.requestValues?.entries?.forEachIndexed { index, entry ->
        params += if (index == 0) {
            //'?' 붙이기
            "?${entry.key}=${URLEncoder.encode(entry.value.toString(), "UTF-8")}"
        } else {
            //'&' 붙이기
            "&${entry.key}=${URLEncoder.encode(entry.value.toString(), "UTF-8")}"
        }
    }
    return params
}

/**
 * Joins each pair as first/second, with '/' between pairs and no leading slash:
 * [(user,7),(item,3)] gives "user/7/item/3", and a null or empty list gives "".
 */
fun NXPRequest.assembledPaths(): String {
    var paths = ""
    if (this.pathVariable != null) {
        this.pathVariable!!.forEachIndexed { index, pair ->
            paths += if (index != this.pathVariable!!.size - 1) {
                // 마지막이 아닌 경우 뒤에 ‘/’ 붙이기
                "${pair.first}/${pair.second}/"
            } else {
                // 마지막인 경우 ‘/’ 붙이지 않기
                "${pair.first}/${pair.second}"
            }
        }
    }
    return paths
}

fun NXPRequest.asOKHttpCall(): Call {

    val fullUrl = "$baseUrl$path${assembledParameters()}"

    val requestBuilder: Request.Builder = Request.Builder()
        .url(fullUrl)
        .method(httpMethod.name, if (HttpMethod.requiresRequestBody(this.httpMethod.name)) {
            this.getRequestBody()?.toRequestBody()
        } else {
            null
        })
    // Must run before build(); the log below also reads the headers map after the fixed entries
    // are added.
    combineHeaders(requestBuilder, this)
    val call = NXPOkHttp.client.newCall(requestBuilder.build())

    val url = "$httpMethod $fullUrl"
    val header = "header:${NXPJsonUtil.toJsonString(headers)}"
    // Only POST logs a body, and it logs requestValues as plain JSON, not the encrypted bytes that
    // are sent.
    val body = if (httpMethod == NXPHttpMethod.POST) {
        "body: ${NXPJsonUtil.toJsonString(requestValues)}"
    } else {
        ""
    }
    val log =
        "### ${this::class.simpleName} : \n" + "$url\n" + "$header\n" + body
    ToyLog.dd(log)
    return call
}

private fun combineHeaders(builder: Request.Builder, request: NXPRequest) {
    // Writes into the request's own headers map, so entries persist across calls, and the fixed
    // keys set below overwrite additional headers with the same name.
    request.additionalHeaders?.let {
        request.headers.putAll(it)
    }

    request.headers["Content-Type"] = request.contentType
    val requestCredential = NXToySessionManager.getInstance().getAuthRequestCredential()
    request.headers["gid"] = NXPApplicationConfigManager.getInstance().serviceId
    request.headers["guid"] = requestCredential.guid ?: ""
    request.headers["gsid"] = NXPGames.nxcmdServerID ?: ""
    request.headers["gcid"] = NXPGames.characterID ?: ""
    request.headers["world_id"] = NXPGames.worldID ?: ""
    request.headers["channel_id"] = NXPGames.channelID ?: ""
    // Every value is sent as its toString(); null session or game ids go out as empty strings.
    request.headers.forEach {
        builder.addHeader(it.key, it.value.toString())
    }
}

fun NXPRequest.getRequestBody(): ByteArray? {
    // A null requestValues gives no body; otherwise the map becomes JSON, encrypted with the type
    // and key of an NXPEncryptable request.
    val data = requestValues ?: return null

    return if (this is NXPEncryptable) {
        encryptData(data)
    } else {
        NXPJsonUtil.toJsonString(data)!!.toByteArray()
    }
}
