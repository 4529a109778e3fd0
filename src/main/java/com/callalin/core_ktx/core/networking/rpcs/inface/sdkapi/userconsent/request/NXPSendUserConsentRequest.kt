/*
 * Builds a POST that records one consent answer. All five arguments become entries, and the Inface
 * server URL is read once at construction.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Sends whether the user agrees (isConsent true) or disagrees at the placement, as a plain JSON
 * body.
 */
class NXPSendUserConsentRequest(
    serviceCode: String?,
    countryCode: String?,
    userId: String?,
    placementCode: String?,
    isConsent: Boolean
) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    /**
     * Unlike the two GET consent requests, nulls are not filtered out here; a null countryCode
     * stays as a key with a null value. isConsent is a Boolean, not the Int of
     * NXPUserConsentAgreementStatus.
     */
    override val requestValues: Map<String, Any?> = mapOf(
        "serviceCode" to serviceCode,
        "countryCode" to countryCode,
        "userId" to userId,
        "placementCode" to placementCode,
        "isConsent" to isConsent
    )
    override val pathVariable: List<Pair<String, String>>? = null
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Inface)
    override val path: String = "/sdkapi/userconsent"
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
