/*
 * Builds the GET that fetches URL-call settings for a list of placements, and names
 * NXPGetUrlCallSettingsResult as the type its reply is read into.
 */
package kr.co.callalin.npaccount.auth.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult

/**
 * Asks the game's server for the URL-call settings of the placements.
 */
class NXPGetUrlCallSettingsRequest(placementIDs: List<String>) : NXToyRequest() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/urlcallsettings"
    /**
     * All IDs travel as one comma-joined value, so ["a", "b"] is sent as "a,b".
     */
    override val requestValues: Map<String, Any?> = mapOf("placementIds" to placementIDs.joinToString(","))
    override val resultType = NXPGetUrlCallSettingsResult::class.java
}
