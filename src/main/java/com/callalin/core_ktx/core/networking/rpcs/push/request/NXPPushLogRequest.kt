/*
 * Builds a POST to /log on the Push server. Its values nest the caller's log map and message map
 * under two keys, next to npsn.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Sends a push log line with the message it is about.
 */
class NXPPushLogRequest(logObject: Map<String, Any?>, messageMap: Map<String, Any?>?, npsn: String) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    /**
     * A null messageMap is kept as a null "message" entry rather than dropped. logObject and
     * messageMap are placed as given, not merged into the top level.
     */
    override val requestValues: Map<String, Any?> = mapOf(
        "npsn" to npsn,
        "log" to logObject,
        "message" to messageMap
    )
    override val pathVariable: List<Pair<String, String>>? = null
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push)
    override val path: String = "/log"
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
