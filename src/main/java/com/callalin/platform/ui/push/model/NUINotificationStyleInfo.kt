/*
 * Holds a notification's display style as one of five StyleType constants. The Int constructor
 * maps a numeric code, and any unknown code becomes Normal. In a Parcel the style is the
 * constant's name, which is read back with valueOf.
 */
package com.callalin.platform.ui.push.model

import android.os.Parcel
import android.os.Parcelable

data class NUINotificationStyleInfo(
    val styleType: StyleType,
): Parcelable {

    constructor(value: Int): this(styleType = StyleType.of(value))

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NUINotificationStyleInfo> = Creator()
    }

    enum class StyleType(val type: Int) {
        Normal(0),
        Image(1),
        Video(2),
        GIF(3),
        Banner(4);

        companion object {
            /**
             * Example: 3 gives GIF and 9 gives Normal, so an unknown style is drawn as a plain
             * notification.
             */
            fun of(value: Int): StyleType {
                values().forEach {
                    if (it.type == value) {
                        return it
                    }
                }
                return Normal
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The name is written rather than the code, so renaming a constant makes valueOf throw on
        // parcels written before the change.
        out.writeString(styleType.name)
    }

    class Creator : Parcelable.Creator<NUINotificationStyleInfo> {
        override fun createFromParcel(parcel: Parcel): NUINotificationStyleInfo =
            NUINotificationStyleInfo(styleType = StyleType.valueOf(parcel.readString()!!))

        override fun newArray(size: Int): Array<NUINotificationStyleInfo?> = arrayOfNulls(size)
    }
}
