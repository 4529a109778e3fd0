/*
 * Each listed stamp reuses NXPStampStatusResponse, so it carries the error fields too.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

class NXPStampRestoreResponse : NXPStampResponseBase() {
    /** The stamps the user paid for that the game has not finished yet. */
    val stamps: List<NXPStampStatusResponse> = emptyList()
}
