/*
 * Builds a GET that reads one user's consent state. It sends only the non-null ones of its four
 * arguments to the Inface server.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Asks whether the user consented at the placement; null arguments are left out.
 */
class NXPGetUserConsentRequest(
    serviceCode: String?,
    countryCode: String?,
    userId: String?,
    placementCode: String?
) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    /**
     * Filtering happens once, when the object is built. For example, userId null with the other
     * three set gives a three-entry map with no userId key.
     */
    override val requestValues: Map<String, Any?> = mapOf(
        "serviceCode" to serviceCode,
        "countryCode" to countryCode,
        "userId" to userId,
        "placementCode" to placementCode
    ).filterValues { it != null }
    override val pathVariable: List<Pair<String, String>>? = null
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Inface)
    /**
     * Same path as NXPSendUserConsentRequest. The two differ only by method: GET here, POST there.
     */
    override val path: String = "/sdkapi/userconsent"
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
