package com.callalin.core_ktx.core.networking.rpcs.operate.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Whether the asked batch notice exists.
 */
data class NXPExistBatchNoticeResponse(
    val exist: Boolean = false
) : NXPResponse
