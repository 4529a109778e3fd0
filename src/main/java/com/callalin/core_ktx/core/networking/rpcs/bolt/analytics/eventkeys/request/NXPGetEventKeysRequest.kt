/*
 * GET to /analytics/eventkeys with no values, carrying the session credential read when the object
 * is built.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks the Bolt server for the service's analytics event keys.
 */
class NXPGetEventKeysRequest :
    NXPBoltRequestBase(NXToySessionManager.getInstance().getAuthRequestCredential()) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/analytics/eventkeys"
    override val requestValues: Map<String, Any?>? = null
}
