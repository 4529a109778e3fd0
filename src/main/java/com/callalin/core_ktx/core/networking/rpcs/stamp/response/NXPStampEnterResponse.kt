/*
 * Adds two fields under snake_case JSON keys. delivery_v2 is private, readable only through
 * isDeliveryV2(), and defaults to false.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampEnterResponse : NXPStampResponseBase() {
    @SerializedName("public_key_data") val publicKeyData: String? = null
    @SerializedName("delivery_v2") private val deliveryV2: Boolean = false

    fun isDeliveryV2(): Boolean = deliveryV2
}
