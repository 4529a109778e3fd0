/*
 * Adds stamp_id, which defaults to an empty string rather than null.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampIssueResponse : NXPStampResponseBase() {
    @SerializedName("stamp_id") val stampId: String = ""
}
