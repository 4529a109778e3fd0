/*
 * routeCall posts the params to "/" plus the function name, adding clientKey when one is given,
 * and returns post's reply text unparsed.
 */
package io.lorralor.sharedmodule.manager

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** App-test calls on the SDK path of each function; the reply comes back as its text. */
object KmmRemoteAppTestNetwork {
    @Serializable
    class AppTestResultJsonObjectResponse(val result: JsonObject? = null)

    suspend fun routeCall(function: String, params: Map<String, Any>, clientKey: String?): Any? {
        /**
         * A given clientKey replaces any clientKey already in params.
         */
        val body = clientKey?.let { params + ("clientKey" to it) } ?: params
        return KmmNetworkManager.post("/$function", KmmNetworkManager.convertMapToJson(body))
    }
}
