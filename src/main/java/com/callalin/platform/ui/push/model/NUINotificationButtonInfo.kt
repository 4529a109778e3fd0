/*
 * Models one notification button: its title, its position in the button list and the action it
 * triggers. `from` reads the title and the action fields from the same JSON object. `asMap` turns
 * the button into a string-keyed map through a JSON round trip. In a Parcel, the action's own
 * fields follow the name and the index.
 */
package com.callalin.platform.ui.push.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPJsonUtil

data class NUINotificationButtonInfo(
    val name: String,
    val index: Int,
    val actionInfo: NUINotificationActionInfo = NUINotificationActionInfo(action = NUINotificationActionInfo.Action.NotDefined),
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NUINotificationButtonInfo> = Creator()

        fun from(jsonObject: JsonObject, index: Int): NUINotificationButtonInfo =
            NUINotificationButtonInfo(
                name = NXPJsonUtil.getStringFromJsonObject(jsonObject, "title"),
                index = index,
                actionInfo = NUINotificationActionInfo.from(jsonObject)
            )
    }

    /**
     * A TypeToken subclass keeps the generic Map type available at runtime for Gson.
     */
    private class AsMapFromObjectTypeToken : TypeToken<Map<String, Any>>()

    /**
     * Serializes this button to JSON and parses it back as a map. If parsing throws, the error is
     * logged together with the JSON, and the result is an empty map rather than null.
     */
    fun asMap(): Map<String, Any> =
        NXPJsonUtil.toJsonString(this).orEmptyJsonString().let { json ->
            try {
                NXPJsonUtil.serializeNullsGson.fromJson<Map<String, Any>>(
                    json,
                    AsMapFromObjectTypeToken().type
                )
            } catch (e: Exception) {
                ToyLog.e(
                    DefaultCategory.COMMON,
                    "NXPJsonUtil.fromObject exception $e\n originalJsonString:$json"
                )
                null
            }
        } ?: emptyMap()

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeInt(index)
        // The action is written inline with no marker of its own, so createFromParcel must read it
        // with the action's CREATOR at exactly this position.
        actionInfo.writeToParcel(out, flags)
    }

    class Creator : Parcelable.Creator<NUINotificationButtonInfo> {
        override fun createFromParcel(parcel: Parcel): NUINotificationButtonInfo =
            NUINotificationButtonInfo(
                name = parcel.readString()!!,
                index = parcel.readInt(),
                actionInfo = NUINotificationActionInfo.CREATOR.createFromParcel(parcel)
            )

        override fun newArray(size: Int): Array<NUINotificationButtonInfo?> = arrayOfNulls(size)
    }
}
