package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampMarketProductsResponse : NXPStampResponseBase() {
    val pids: List<String> = emptyList()
}
