package com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * The service's gtable: its settings by name.
 */
data class NXPGtableResponse(
    val serviceId: String? = null,
    val gtable: Map<String, String>? = null
) : NXPResponse
