/*
 * Builds a GET on NXPBoltRequestBase, passing it the session manager's auth credential as fetched
 * when this object is constructed.
 */
package com.callalin.core_ktx.core.networking.rpcs.operate.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks the Bolt server whether a batch notice exists for pdid.
 */
class NXPExistBatchNoticeRequest(pdid: Long) :
    NXPBoltRequestBase(NXToySessionManager.getInstance().getAuthRequestCredential()) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/batchnotice/exist"
    /**
     * pdid is sent as a Long value under the key "pdid", and nothing else is added.
     */
    override val requestValues: Map<String, Any?> = mapOf("pdid" to pdid)
}
