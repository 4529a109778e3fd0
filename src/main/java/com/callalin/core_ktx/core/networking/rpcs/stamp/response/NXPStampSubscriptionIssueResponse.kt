/*
 * Adds stamp_id, which defaults to an empty string, as in NXPStampIssueResponse.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampSubscriptionIssueResponse : NXPStampResponseBase() {
    @SerializedName("stamp_id") val stampId: String = ""
}
