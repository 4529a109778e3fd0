/*
 * Adds stamp_token and tx_status; tx_status is a plain Int that defaults to 0.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampPurchaseResponse : NXPStampResponseBase() {
    @SerializedName("stamp_token") val stampToken: String? = null
    @SerializedName("tx_status") val txStatus: Int = 0
}
