/*
 * Adds one list under the JSON key product_ids, which defaults to an empty list.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampSubscriptionsResponse : NXPStampResponseBase() {
    /** The product ids of the user's active subscriptions. */
    @SerializedName("product_ids") val productIds: List<String> = emptyList()
}
