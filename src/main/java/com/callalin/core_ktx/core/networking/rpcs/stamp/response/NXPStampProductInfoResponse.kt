/*
 * Adds product_id and is_purchasable, the same flag key that NXPStampCheckCountryResponse uses.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampProductInfoResponse : NXPStampResponseBase() {
    @SerializedName("product_id") val productId: String? = null
    @SerializedName("is_purchasable") val isPurchasable: Boolean = false
}
