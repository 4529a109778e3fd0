/*
 * Builds a POST to a URL the caller supplies in full, so no server type from the config manager is
 * involved.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Sends a tapped button's data and its message to the button's own url.
 */
class NXPUpstreamRequest(url: String, buttonInfo: Map<String, Any>, message: Map<String, Any?>) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val requestValues: Map<String, Any?> = mapOf("buttonInfo" to buttonInfo, "message" to message)
    override val pathVariable: List<Pair<String, String>>? = null
    override val baseUrl: String = url
    /**
     * The path is empty, so the whole address comes from baseUrl, and the caller's url must
     * already be complete.
     */
    override val path: String = ""
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
