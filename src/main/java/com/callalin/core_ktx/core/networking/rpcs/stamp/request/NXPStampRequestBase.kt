/*
 * Subclasses supply only the api and the path. The base turns the api object's properties into the
 * body values by reflection, and fixes the method, URL and headers at construction.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import kotlin.reflect.full.memberProperties

/**
 * A POST to the stamp server whose JSON body holds the fields of the api's request.
 */
abstract class NXPStampRequestBase(api: NXPStampApi<*>, override val path: String) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    /**
     * Every member property, inherited ones included, becomes an entry keyed by its Kotlin name;
     * for example, a property pid = "p1" gives "pid" to "p1". api.api must be non-null, or
     * construction throws a NullPointerException.
     */
    override val requestValues: Map<String, Any?> =
        api.api!!::class.memberProperties.associate { it.name to it.getter.call(api.api) }
    override val pathVariable: List<Pair<String, String>>? = null
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Stamp)
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
