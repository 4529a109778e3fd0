/*
 * Builds a NUINotificationMessage from the string map of an FCM data message, parcels it, and
 * exposes it as a map or as a small JSON object. `from` copies most keys straight across and
 * converts numeric codes with toIntOrNull, falling back to defaults. It drops every button if any
 * part of the buttons array fails to parse. writeToParcel and Creator.createFromParcel must agree
 * field by field: fourteen strings, two ints, two nested parcelables, the video type's name and
 * the button list. `toJsonForEngine` keeps only the title, message and meta.
 */
package com.callalin.platform.ui.push.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import org.json.JSONObject

private const val KEY_SENDER = "senderNPSN"
private const val KEY_TOY = "toy"

/**
 * A push message as the push server sends it in the data of an FCM message, one string per key.
 */
data class NUINotificationMessage(
    val subject: String? = null,
    val body: String? = null,
    val metaString: String? = null,
    val svcId: String? = null,
    val pushId: String? = null,
    val messageId: String? = null,
    val bigContentText: String? = null,
    val bigContentTitle: String? = null,
    val url: String? = null,
    val sound: String? = null,
    val iconUrl: String? = null,
    val console: String? = null,
    val abGroup: String? = null,
    val group: String? = null,
    val iconResource: Int = 0,
    val color: Int = 0,
    val styleInfo: NUINotificationStyleInfo? = null,
    val bigPictureImageInfo: NUINotificationBitmapImageInfo? = null,
    val videoUrlType: NUINotificationVideoUrlType? = null,
    val buttonInfoList: List<NUINotificationButtonInfo>? = null,
) : Parcelable {

    enum class NUINotificationVideoUrlType(val type: Int) {
        Normal(0),
        Youtube(1);

        companion object {
            /** An unknown code plays as a plain video. */
            fun of(value: Int?): NUINotificationVideoUrlType = values().firstOrNull { it.type == value } ?: Normal
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NUINotificationMessage> = Creator()

        /**
         * Reads the message from an FCM message's data. The small icon is the app's own; buttons
         * are a JSON array in "buttons", each read by NUINotificationButtonInfo.from.
         */
        fun from(context: Context, data: Map<String, String>, messageId: String?): NUINotificationMessage {
            // A missing key gives null. A failure on any element discards the whole list: for
            // `[{"title":"A"}, 5]`, calling asJsonObject on 5 throws, the error is logged, and
            // `buttonInfoList` ends up null.
            val buttons = data["buttons"]?.let { json ->
                try {
                    JsonParser.parseString(json).asJsonArray.mapIndexed { index, button ->
                        NUINotificationButtonInfo.from(button.asJsonObject, index)
                    }
                } catch (e: Exception) {
                    ToyLog.e(Push.PUSH, "Unreadable push buttons $json: $e")
                    null
                }
            }
            return NUINotificationMessage(
                subject = data["subject"],
                body = data["body"],
                metaString = data["meta"],
                svcId = data["toyserviceid"],
                pushId = data["pushid"],
                messageId = messageId,
                bigContentText = data["bigcontenttext"],
                bigContentTitle = data["bigcontenttitle"],
                url = data["contenturl"],
                sound = data["push_sound"],
                iconUrl = data["iconurl"],
                console = data["console"],
                abGroup = data["abgroup"],
                group = data["group"],
                iconResource = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat,
                styleInfo = NUINotificationStyleInfo(data["contenttype"]?.toIntOrNull() ?: 0),
                bigPictureImageInfo = data["thumbnail"]?.let { NUINotificationBitmapImageInfo(it) },
                videoUrlType = NUINotificationVideoUrlType.of(data["contenturltype"]?.toIntOrNull()),
                buttonInfoList = buttons,
            )
        }
    }

    private class AsMapTypeToken : TypeToken<Map<String, Any?>>()

    /**
     * The message's fields by name, through JSON; empty when the JSON cannot be read.
     */
    fun asMap(): Map<String, Any?> =
        NXPJsonUtil.toJsonString(this).orEmptyJsonString().let { json ->
            try {
                NXPJsonUtil.serializeNullsGson.fromJson<Map<String, Any?>>(json, AsMapTypeToken().type)
            } catch (e: Exception) {
                ToyLog.e(Push.PUSH, "NUINotificationMessage.asMap exception $e\n originalJsonString:$json")
                null
            }
        } ?: emptyMap()

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This order must match texts[0] through texts[13] in createFromParcel, and the count must
        // stay 14.
        listOf(subject, body, metaString, svcId, pushId, messageId, bigContentText, bigContentTitle, url, sound,
            iconUrl, console, abGroup, group).forEach { out.writeString(it) }
        out.writeInt(iconResource)
        out.writeInt(color)
        // writeParcelable records the class name before the data, or only a null marker, so null
        // style and image info survive the round trip.
        out.writeParcelable(styleInfo, flags)
        out.writeParcelable(bigPictureImageInfo, flags)
        // A null video type is written as a null string and read back as null.
        out.writeString(videoUrlType?.name)
        // A null list is written as -1, and createTypedArrayList turns that back into null rather
        // than an empty list.
        out.writeTypedList(buttonInfoList)
    }

    class Creator : Parcelable.Creator<NUINotificationMessage> {
        override fun createFromParcel(parcel: Parcel): NUINotificationMessage {
            val texts = List(14) { parcel.readString() }
            // readParcelable needs a class loader that can find the nested Parcelable classes
            // named in the parcel.
            val loader = NUINotificationMessage::class.java.classLoader
            return NUINotificationMessage(
                texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6], texts[7], texts[8], texts[9],
                texts[10], texts[11], texts[12], texts[13],
                iconResource = parcel.readInt(),
                color = parcel.readInt(),
                styleInfo = parcel.readParcelable(loader),
                bigPictureImageInfo = parcel.readParcelable(loader),
                videoUrlType = parcel.readString()?.let { NUINotificationVideoUrlType.valueOf(it) },
                buttonInfoList = parcel.createTypedArrayList(NUINotificationButtonInfo.CREATOR),
            )
        }

        override fun newArray(size: Int): Array<NUINotificationMessage?> = arrayOfNulls(size)
    }
}

/**
 * Only these three fields reach the engine, each as an empty string when null, so a message
 * without a body still gives "message": "".
 */
fun NUINotificationMessage.toJsonForEngine(): JSONObject = JSONObject().apply {
    put("title", subject.orEmpty())
    put("message", body.orEmpty())
    put("meta", metaString.orEmpty())
}
