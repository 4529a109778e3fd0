/*
 * Describes one stamp and is reused as the list element in the histories and restore answers.
 * quantity defaults to 1, not 0, and has no annotation.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampStatusResponse : NXPStampResponseBase() {
    @SerializedName("stamp_id") val stampId: String? = null
    @SerializedName("stamp_token") val stampToken: String? = null
    @SerializedName("product_id") val productId: String? = null
    val quantity: Int = 1
    @SerializedName("tx_status") val txStatus: Int = 0
}
