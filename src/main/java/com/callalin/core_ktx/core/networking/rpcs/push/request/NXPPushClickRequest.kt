/*
 * Builds a POST to /click on the Push server carrying the two constructor ids. The server URL and
 * the values are fixed when the object is built.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * Tells the Push server that the user opened a push message.
 */
class NXPPushClickRequest(pushId: String, messageId: String) : NXPRequest {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    /**
     * Both keys are always present, since neither argument is nullable. For example, pushId "p1"
     * and messageId "m9" give {pushId=p1, messageId=m9}.
     */
    override val requestValues: Map<String, Any?> = mapOf("pushId" to pushId, "messageId" to messageId)
    override val pathVariable: List<Pair<String, String>>? = null
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push)
    override val path: String = "/click"
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any>? = null
}
