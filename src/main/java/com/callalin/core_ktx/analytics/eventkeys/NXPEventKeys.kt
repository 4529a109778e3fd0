package com.callalin.core_ktx.analytics.eventkeys

import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NXPEventKeys {
    suspend fun getEventKeys(): Result<NXPGetEventKeysResponse> =
        withContext(Dispatchers.IO) {
            fetchEventKeys()
        }
}
