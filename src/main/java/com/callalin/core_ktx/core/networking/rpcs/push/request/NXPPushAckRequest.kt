/*
 * Builds a POST to /ack on the Push server URL that the config manager reports at construction.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Tells the Push server that a push message arrived; the body is the message.
 */
class NXPPushAckRequest(message: Map<String, Any>) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    /**
     * The caller's map is used directly, with no wrapping key and no copy, so its keys are the
     * top-level values. Later changes to a mutable map passed in show through.
     */
    override val requestValues: Map<String, Any?> = message
    override val pathVariable: List<Pair<String, String>>? = null
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push)
    override val path: String = "/ack"
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
