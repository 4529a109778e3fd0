/*
 * Answer model holding a result code, error text, country and ping; the two ints default to 0.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

data class NXPGetCountryResponse(
    val errorCode: Int = 0,
    val errorText: String? = null,
    val country: String? = null,
    val ping: Int = 0
) : NXPResponse
