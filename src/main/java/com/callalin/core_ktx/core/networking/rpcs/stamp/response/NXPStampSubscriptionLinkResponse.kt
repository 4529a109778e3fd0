/*
 * Adds a nullable stamp_id and stamp_token, the same keys that NXPStampStatusResponse uses.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampSubscriptionLinkResponse : NXPStampResponseBase() {
    @SerializedName("stamp_id") val stampId: String? = null
    @SerializedName("stamp_token") val stampToken: String? = null
}
