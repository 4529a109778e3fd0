/*
 * Adds one Boolean under the JSON key is_purchasable to the shared error fields.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampCheckCountryResponse : NXPStampResponseBase() {
    @SerializedName("is_purchasable") val isPurchasable: Boolean = false
}
