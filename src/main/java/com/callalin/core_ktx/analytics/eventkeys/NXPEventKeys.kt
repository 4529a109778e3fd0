/*
 * Runs an NXPGetEventKeysRequest through NXPBoltRequestManager on Dispatchers.IO and returns the
 * manager's Result typed as NXPGetEventKeysResponse.
 */
package com.callalin.core_ktx.analytics.eventkeys

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.request.NXPGetEventKeysRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NXPEventKeys {
    suspend fun getEventKeys(): Result<NXPGetEventKeysResponse> =
        withContext(Dispatchers.IO) {
            fetchEventKeys()
        }

    /**
     * Only getEventKeys calls it, so it always runs on Dispatchers.IO, and it builds a new manager
     * each time.
     */
    private suspend fun fetchEventKeys(): Result<NXPGetEventKeysResponse> =
        NXPBoltRequestManager().execute(NXPGetEventKeysRequest(), NXPGetEventKeysResponse::class.java)
}
