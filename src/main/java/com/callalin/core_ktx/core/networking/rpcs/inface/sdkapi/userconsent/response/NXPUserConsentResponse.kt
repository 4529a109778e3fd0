package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * The user's consent: true agreed, false disagreed, null not answered yet.
 */
data class NXPUserConsentResponse(
    val isConsent: Boolean? = null
) : NXPResponse
