/*
 * Wraps a single image URL so it can travel inside a parceled notification message as one string.
 */
package com.callalin.platform.ui.push.model

import android.os.Parcel
import android.os.Parcelable

data class NUINotificationBitmapImageInfo(
    val imgUrl: String = "",
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NUINotificationBitmapImageInfo> = Creator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(imgUrl)
    }

    class Creator : Parcelable.Creator<NUINotificationBitmapImageInfo> {
        override fun createFromParcel(parcel: Parcel): NUINotificationBitmapImageInfo =
            NUINotificationBitmapImageInfo(imgUrl = parcel.readString()!!)

        override fun newArray(size: Int): Array<NUINotificationBitmapImageInfo?> = arrayOfNulls(size)
    }
}
