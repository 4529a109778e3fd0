package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampPurchaseHistoriesResponse : NXPStampResponseBase() {
    val histories: List<NXPStampStatusResponse> = emptyList()
}
