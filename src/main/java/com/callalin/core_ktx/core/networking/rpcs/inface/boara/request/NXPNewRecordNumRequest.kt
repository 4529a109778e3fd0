/*
 * Builds a GET with one parameter, the sender id given to the constructor. Every property is fixed
 * when the object is built and is never recomputed.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.boara.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Asks the Inface server how many new posts the board of boaraSenderId has.
 */
class NXPNewRecordNumRequest(boaraSenderId: String) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val requestValues: Map<String, Any?> = mapOf("boaraSenderId" to boaraSenderId)
    override val pathVariable: List<Pair<String, String>>? = null
    /**
     * The URL is read once, at construction. If the configured Inface URL changes later, a request
     * that already exists keeps the old one.
     */
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Inface)
    override val path: String = "/boara/newRecordNum"
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
