/*
 * Asks the server, through a Bolt request, whether a batch notice exists for a pdid, and passes
 * the outcome to the caller's callback.
 */
package com.callalin.core_ktx.operate.batchnotice

import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.operate.request.NXPExistBatchNoticeRequest
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse

class NXPBatchNotice {
    companion object {
        fun fetchBatchNotice(
            pdid: Long,
            callback: NXPNetworkCallback<NXPExistBatchNoticeResponse>
        ) {
            // Each call builds a new request and a new NXPBoltRequestManager, so no state is kept
            // between calls.
            val request = NXPExistBatchNoticeRequest(pdid)
            val boltRequestManager = NXPBoltRequestManager()
            boltRequestManager.enqueue(request, NXPExistBatchNoticeResponse::class.java, callback)
        }
    }
}
