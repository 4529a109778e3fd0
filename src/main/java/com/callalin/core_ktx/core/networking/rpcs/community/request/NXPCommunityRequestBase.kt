/*
 * Base that fixes the server and the header defaults; subclasses supply method, path and values.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * A request to the Community server; its body, if any, goes out as plain JSON.
 */
abstract class NXPCommunityRequestBase : NXPRequest {
    /**
     * Looked up from NXPApplicationConfigManager once, when each request is constructed.
     */
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community)
    override val pathVariable: List<Pair<String, String>>? = null
    /**
     * Starts empty and is mutable, unlike additionalHeaders, which stays null here.
     */
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
