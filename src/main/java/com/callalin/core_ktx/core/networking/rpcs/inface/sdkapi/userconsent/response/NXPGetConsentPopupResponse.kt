/*
 * The pop-up's data is nested two levels deep and every level is nullable, so callers read values
 * such as result_set?.contents_info?.title.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * The consent pop-up as the server sets it; its field names are the server's.
 */
data class NXPGetConsentPopupResponse(
    val result_set: ResultSet? = null
) : NXPResponse {
    data class ResultSet(
        val button_type: String? = null,
        val content_hash: String? = null,
        val contents_info: ContentsInfo? = null
    )

    /**
     * All four texts default to null.
     */
    data class ContentsInfo(
        val title: String? = null,
        val contents: String? = null,
        val single_button_name: String? = null,
        val confirm_button_name: String? = null
    )
}
