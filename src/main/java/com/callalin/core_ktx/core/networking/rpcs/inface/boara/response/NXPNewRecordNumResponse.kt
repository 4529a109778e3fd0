package com.callalin.core_ktx.core.networking.rpcs.inface.boara.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * The count of new posts on a board.
 */
data class NXPNewRecordNumResponse(
    val newRecordNum: Int = 0
) : NXPResponse
