/*
 * Builds a POST to /register on the Push server from five non-null strings, put into a fixed map
 * at construction.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Registers the device's push token for the user npsn.
 */
class NXPRegisterTokenRequest(pcid: String, pushToken: String, npsn: String, country: String, lang: String) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    /**
     * The keys are the literal names pcid, pushToken, npsn, country and lang. All five are always
     * present, and values pass through unchanged.
     */
    override val requestValues: Map<String, Any?> = mapOf(
        "pcid" to pcid,
        "pushToken" to pushToken,
        "npsn" to npsn,
        "country" to country,
        "lang" to lang
    )
    override val pathVariable: List<Pair<String, String>>? = null
    /**
     * The URL is read once, when the object is built, so a later change to the configured Push URL
     * does not reach this request.
     */
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push)
    override val path: String = "/register"
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
