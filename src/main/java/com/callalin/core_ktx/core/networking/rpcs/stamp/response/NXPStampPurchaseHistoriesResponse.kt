/*
 * Each history entry is a full NXPStampStatusResponse, error fields included.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

class NXPStampPurchaseHistoriesResponse : NXPStampResponseBase() {
    val histories: List<NXPStampStatusResponse> = emptyList()
}
