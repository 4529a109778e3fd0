/*
 * Builds a GET that carries one serviceId parameter. It is addressed to the Inface server URL that
 * the config manager reports when the object is created.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Asks the Inface server for the service's gtable.
 */
class NXPGtableRequest(serviceId: String) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    /**
     * The key "serviceId" is the parameter name the request carries. Renaming the constructor
     * argument leaves the key unchanged.
     */
    override val requestValues: Map<String, Any?> = mapOf("serviceId" to serviceId)
    override val pathVariable: List<Pair<String, String>>? = null
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Inface)
    override val path: String = "/gtable"
    /**
     * Each instance gets a new empty map, so headers added to one request never appear on another.
     */
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
