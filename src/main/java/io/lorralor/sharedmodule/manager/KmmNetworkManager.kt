/*
 * Every server call ends in post, which puts KmmIdentityManager.serverUrlStr before the path, adds
 * Parse headers or toy SDK headers depending on KmmIdentityManager.systemType, and returns the
 * reply text or throws. parseCloudKMM and the sdkCall overloads are built on post. A Map body goes
 * through convertMapToJson and toJson first, and replies are parsed with the shared json. One HTTP
 * client is created on first use and reused by every call.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager.setToySdkHeaders
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * The survey server's calls: Parse cloud functions (path functions/NAME) for the app, and the SDK
 * paths for app tests and the toy SDK, all under KmmIdentityManager.serverUrlStr.
 */
object KmmNetworkManager {
    /**
     * Also used by KmmUploader and the reified sdkCall. With ignoreUnknownKeys, a reply field that
     * a model class lacks is skipped instead of failing the decode.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Lazy, so the platform client is built by the first post and not when the object loads.
     */
    private val client by lazy { Platform().httpClient() }

    suspend fun parseCloudKMM(function: String, parameters: Map<String, Any>?, type: KmmParseResponseType): Any? {
        // The jsonObject step throws if the reply is not a JSON object, and a missing "result"
        // gives null. For example, {"result":{"a":1}} answers {"a":1}, while {"result":[1]}
        // answers null through the as? cast.
        val result = json.parseToJsonElement(post("/functions/$function", convertMapToJson(parameters))).jsonObject["result"]
        return when (type) {
            KmmParseResponseType.JSON_OBJECT -> result as? JsonObject
        }
    }

    /**
     * Decodes the whole reply into T, not just its result, so T must match the reply's outer
     * shape, such as a class with a result field.
     */
    suspend inline fun <reified T> sdkCall(path: String, body: Map<String, Any>): T = sdkCall<T>(path, convertMapToJson(body))

    suspend inline fun <reified T> sdkCall(path: String, body: JsonObject): T = json.decodeFromString<T>(post(path, body))

    /** The reply's result, or the whole reply when it has none. */
    @JvmName("sdkCallResult")
    suspend fun sdkCall(path: String, body: Map<String, Any>): JsonElement = sdkCall(path, convertMapToJson(body))

    /**
     * If "result" is JSON null, this answers JsonNull and not the whole reply, because get falls
     * back only when the key is absent.
     */
    @JvmName("sdkCallResult")
    suspend fun sdkCall(path: String, body: JsonObject): JsonElement =
        json.parseToJsonElement(post(path, body)).let { (it as? JsonObject)?.get("result") ?: it }

    /** Sends the body as JSON; a reply other than 2xx throws with the reply as its message. */
    suspend fun post(path: String, body: JsonObject): String {
        // With no server URL, the request goes to the bare path.
        val response = client.post((KmmIdentityManager.serverUrlStr ?: "") + path) {
            headers {
                // In APP mode, only the Parse values that are set become headers; a null one is
                // left out and not sent empty.
                if (KmmIdentityManager.systemType == KmmSystemType.APP) {
                    KmmIdentityManager.applicationId?.let { append("X-Parse-Application-Id", it) }
                    KmmIdentityManager.restAPIKey?.let { append("X-Parse-REST-API-Key", it) }
                    KmmIdentityManager.sessionToken?.let { append("X-Parse-Session-Token", it) }
                } else {
                    setToySdkHeaders()
                }
            }
            contentType(ContentType.Application.Json)
            setBody(body.toString())
        }
        val text = response.bodyAsText()
        // The error is a Throwable, not an Exception, so callers must catch Throwable, as
        // getKmmConfig does.
        if (!response.status.isSuccess()) throw Throwable(text)
        return text
    }

    /**
     * A null map gives an empty object {}.
     */
    fun convertMapToJson(map: Map<String, Any>?): JsonObject = JsonObject(map?.mapValues { toJson(it.value) } ?: emptyMap())

    /**
     * Keys of nested maps go through toString, so keys 1 and "1" collide and the later entry wins.
     * Any other type becomes its toString text. For example, mapOf("ids" to listOf(1,2), "on" to
     * true) becomes {"ids":[1,2],"on":true}.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Array<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }
}
