/*
 * Nested answer model where every part is optional. result carries the tools to use, the Adjust
 * app token and secret, and the per-event keys.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPAppSecretInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo

/**
 * The service's event keys; errorCode is the server's result code. eventKeys holds, for each
 * event title, each provider's key of it (adjustKey, faKey, nxLogKey).
 */
data class NXPGetEventKeysResponse(
    val errorCode: Int = 0,
    val result: EventKeysResult? = null
) : NXPResponse {
    /**
     * E.g. eventKeys {"login": {"adjustKey": "k1"}} maps the login event to its Adjust key.
     */
    data class EventKeysResult(
        val marketingTool: NXPMarketingToolInfo? = null,
        val adjustAppToken: String? = null,
        val appSecretInfo: NXPAppSecretInfo? = null,
        val eventKeys: Map<String, Map<String, String>>? = null
    )
}
