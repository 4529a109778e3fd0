/*
 * Describes what tapping a notification or one of its buttons does: an action code, a category
 * code and a URL. `from` reads these out of a JSON object and picks the URL key from the action.
 * For deep and app links it also uses the configured store type. The two enums turn integer codes
 * into constants, with NotDefined as the fallback. In a Parcel the object is the two enum names
 * followed by the URL, written and read in that order.
 */
package com.callalin.platform.ui.push.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.NXPJsonUtil

data class NUINotificationActionInfo @JvmOverloads constructor(
    val action: Action,
    val actionType: ActionType = ActionType.NotDefined,
    val url: String = "",
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NUINotificationActionInfo> = Creator()

        fun from(jsonObject: JsonObject): NUINotificationActionInfo {
            val actionValue = NXPJsonUtil.getIntFromJsonObject(jsonObject, "action")
            // Gson returns null here when "urls" is absent, and that null is passed on to each URL
            // lookup below.
            val urlsJsonObject = jsonObject.getAsJsonObject("urls")
            val action = Action.of(actionValue)
            var url = ""
            when (action) {
                Action.WebLink -> {
                    url = NXPJsonUtil.getStringFromJsonObject(urlsJsonObject, "webUrl")
                }
                Action.DeepLink, Action.AppLink -> {
                    // The store type is compared without regard to case. Any other store leaves
                    // `url` empty, so a deep or app link from an unknown store has no URL.
                    val storeType = NXPApplicationConfigManager.getInstance().storeType
                    if (storeType.equals("samsung", true)) {
                        url = NXPJsonUtil.getStringFromJsonObject(urlsJsonObject, "galaxyUrl")
                    }
                    else if (storeType.equals("one", true)) {
                        url = NXPJsonUtil.getStringFromJsonObject(urlsJsonObject, "oneUrl")
                    }
                    else if (storeType.equals("google", true)) {
                        url = NXPJsonUtil.getStringFromJsonObject(urlsJsonObject, "playUrl")
                    }
                }
                Action.Upstream -> {
                    url = NXPJsonUtil.getStringFromJsonObject(urlsJsonObject, "upUrl")
                }
                else -> {}
            }

            val actionTypeValue = NXPJsonUtil.getIntFromJsonObject(jsonObject, "actionType")
            return NUINotificationActionInfo(action = action, actionType = ActionType.of(actionTypeValue), url = url)
        }
    }

    enum class Action(val value: Int) {
        WebLink(0),
        DeepLink(1),
        AppLink(2),
        AppLaunch(3),
        Upstream(4),

        Video(-2),
        NotDefined(-1);

        companion object {
            /**
             * A linear search over the constants. A code with no match, such as 7, yields
             * NotDefined instead of throwing.
             */
            fun of(value: Int) : Action {
                values().forEach {
                    if (it.value == value) {
                        return it
                    }
                }
                return NotDefined
            }
        }
    }

    enum class ActionType(val type: Int) {
        MAIL(0),
        AUCTION(1),
        SHOP(2),
        NOTI(3),
        COMMUNITY(4),
        CUSTOMER_CENTER(5),
        ETC(6),

        NotDefined(-1);

        companion object {
            /**
             * The same lookup as `Action.of`: an unmatched code such as 9 becomes NotDefined.
             */
            fun of(value: Int) : ActionType {
                values().forEach {
                    if (it.type == value) {
                        return it
                    }
                }
                return NotDefined
            }
        }
    }

    override fun describeContents() = 0

    /**
     * Constant names are written, not their numeric codes. Renaming a constant therefore breaks
     * reading of parcels written earlier, because valueOf throws IllegalArgumentException on an
     * unknown name.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(action.name)
        out.writeString(actionType.name)
        out.writeString(url)
    }

    class Creator : Parcelable.Creator<NUINotificationActionInfo> {
        /**
         * The `!!` assertions hold because writeToParcel always writes three non-null strings in
         * this same order.
         */
        override fun createFromParcel(parcel: Parcel): NUINotificationActionInfo =
            NUINotificationActionInfo(
                action = Action.valueOf(parcel.readString()!!),
                actionType = ActionType.valueOf(parcel.readString()!!),
                url = parcel.readString()!!
            )

        override fun newArray(size: Int): Array<NUINotificationActionInfo?> = arrayOfNulls(size)
    }
}
