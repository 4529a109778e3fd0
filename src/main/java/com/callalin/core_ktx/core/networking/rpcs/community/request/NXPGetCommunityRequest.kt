/*
 * POST to /api/v1/community whose values carry the client, country, community id and metadata
 * under the keys shown.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

/**
 * Asks for the community of communityId, or with 0 the community of the country.
 */
class NXPGetCommunityRequest(
    clientId: String,
    countryCode: String,
    communityId: Long,
    metaData: Map<String, String>
) : NXPCommunityRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/api/v1/community"
    /**
     * metaData goes in as a nested map, so it travels as one JSON object inside the body.
     */
    override val requestValues: Map<String, Any?> = mapOf(
        "clientId" to clientId,
        "countryCode" to countryCode,
        "communityId" to communityId,
        "metaData" to metaData
    )
}
