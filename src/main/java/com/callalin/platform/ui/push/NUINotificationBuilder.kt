/*
 * Turns a NUINotificationMessage into an Android Notification, with a different expanded layout
 * for each style type. build fills the one NotificationCompat.Builder held in compatBuilder in a
 * fixed order: collapsed text, icon and tap intent, then a style branch, then action buttons, then
 * sound and priority or a channel. The style branches may suspend to download images through
 * NXPNetworkManager, and the private scaling helpers shrink those images to dimension-resource
 * limits. The builder is a field, so every setter applied by one build call, and any group set
 * through setGroup, is still set on the next build of the same instance.
 */
package com.callalin.platform.ui.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.push.NUINotificationIntentBuilder.getLaunchingIntent
import com.callalin.platform.ui.push.NUINotificationIntentBuilder.getVideoIntent
import com.callalin.platform.ui.push.NUINotificationIntentBuilder.setClickInformationBundleExtra
import com.callalin.platform.ui.push.NUINotificationIntentBuilder.setNotificationMessageBundleExtra
import com.callalin.platform.ui.push.NUINotificationSharedPreferenceUtils.getCurrentRequestCode
import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.NUINotificationStyleInfo
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds one NotificationCompat.Builder per instance, so a group set through setGroup before build
 * appears on the notification that build returns.
 */
internal class NUINotificationBuilder(val context: Context) {
    /**
     * Upper limit on the action buttons read from buttonInfoList. Banner notifications get no
     * buttons at all.
     */
    private val MAX_ACTION_SIZE = 3
    private val CONNECTION_TIMEOUT_SIZE = 3000

    private var compatBuilder: NotificationCompat.Builder

    /**
     * The builder starts with an empty channel id. On Android O and later build replaces it
     * through setChannelId, and below O the builder's channel id is not used.
     */
    init {
        compatBuilder = NotificationCompat.Builder(context, "")
    }

    /**
     * Suspends while images are downloaded over the network. notificationId is forwarded only to
     * the action buttons; the content intent uses the stored current request code.
     */
    suspend fun build(context: Context, nuiNotificationMessage: NUINotificationMessage, launchByNotification: Boolean, notificationId: Int): Notification {
        // fromHtml returns null for null or empty input, so a missing body or subject leaves that
        // text unset.
        compatBuilder.setContentText(fromHtml(nuiNotificationMessage.body))
        compatBuilder.setContentTitle(fromHtml(nuiNotificationMessage.subject))

        compatBuilder.setSmallIcon(nuiNotificationMessage.iconResource)

        compatBuilder.setAutoCancel(true)
        compatBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)

        // A color of 0 is treated as "no color", and the builder's default accent is kept.
        if (nuiNotificationMessage.color != 0) {
            compatBuilder.color = nuiNotificationMessage.color
        }

        // When no launching intent is available, the notification gets no content intent, so
        // tapping it opens nothing.
        val launchingIntent = getLaunchingIntent(context)
        if (launchingIntent != null) {
            setNotificationMessageBundleExtra(launchingIntent, nuiNotificationMessage)
            setClickInformationBundleExtra(launchingIntent, nuiNotificationMessage, launchByNotification)

            // The stored request code is also written into the intent action. With
            // FLAG_UPDATE_CURRENT, a matching PendingIntent would have its extras overwritten. A
            // distinct action and request code, for example 7 giving action "7", keeps each
            // notification's extras apart.
            val currentRequestCode =
                NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context)
            launchingIntent.action = "$currentRequestCode"

            // FLAG_IMMUTABLE is added from Android S onward because that release requires every
            // PendingIntent to declare its mutability.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                context,
                currentRequestCode /* Request code */,
                launchingIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            )

            compatBuilder.setContentIntent(pendingIntent)
        }

        // styleInfo must be non-null here, or the !! throws before any style is applied.
        val styleType = nuiNotificationMessage.styleInfo!!.styleType

        when (styleType) {
            // GIF messages get the same plain expanded text as Normal ones; no animation is set
            // up.
            NUINotificationStyleInfo.StyleType.GIF, NUINotificationStyleInfo.StyleType.Normal -> {
                compatBuilder.setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(fromHtml(getAvailableBodyInExpandedNotification(nuiNotificationMessage)))
                        .setBigContentTitle(
                            fromHtml(
                                getAvailableTitleInExpandedNotification(
                                    nuiNotificationMessage
                                )
                            )
                        )
                )
                // getLargeIconBitmap returns null for an empty URL or a failed download. In that
                // case setLargeIcon receives null and no large icon is shown.
                nuiNotificationMessage.iconUrl?.let {
                    val largeIconBitmap = getLargeIconBitmap(it)
                    compatBuilder.setLargeIcon(largeIconBitmap)
                }
            }

            // Image style requires bigPictureImageInfo; if it is null, the !! throws.
            NUINotificationStyleInfo.StyleType.Image -> {
                val urlString: String = nuiNotificationMessage.bigPictureImageInfo!!.imgUrl
                val rawBitmap: Bitmap? = downloadImage(urlString)

                // Limits come from dimension resources already converted to pixels, so they follow
                // the device density.
                val limitedWidthSize =
                    context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width)
                val limitedHeightSize =
                    context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height)

                val samplingBitmap =
                    samplingBitmapImage(rawBitmap, limitedWidthSize, limitedHeightSize)

                // If the download or scaling gives no bitmap, the notification falls back to the
                // same big-text layout that Normal uses.
                if (samplingBitmap != null) {
                    compatBuilder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(samplingBitmap)
                            .setBigContentTitle(
                                fromHtml(
                                    getAvailableTitleInExpandedNotification(
                                        nuiNotificationMessage
                                    )
                                )
                            )
                            .setSummaryText(
                                fromHtml(
                                    getAvailableBodyInExpandedNotification(
                                        nuiNotificationMessage
                                    )
                                )
                            )
                    )
                } else {
                    compatBuilder.setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(fromHtml(getAvailableBodyInExpandedNotification(nuiNotificationMessage)))
                            .setBigContentTitle(
                                fromHtml(
                                    getAvailableTitleInExpandedNotification(
                                        nuiNotificationMessage
                                    )
                                )
                            )
                    )
                }

                // Unlike the Normal and Banner branches, a null icon here leaves any large icon
                // already on the builder untouched.
                nuiNotificationMessage.iconUrl?.let {
                    val largeIcon = getLargeIconBitmap(it)
                    if (largeIcon != null) {
                        compatBuilder.setLargeIcon(largeIcon)
                    }
                }
            }

            // Video style draws its own expanded view. DecoratedCustomViewStyle keeps the system
            // header and actions around the custom layout.
            NUINotificationStyleInfo.StyleType.Video -> {
                compatBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())

                val bigContent = RemoteViews(
                    context.packageName,
                    R.layout.nxp_notification_video_expanded_view_light
                )

                val videoTitle =
                    getAvailableTitleInExpandedNotification(nuiNotificationMessage)
                val videoBody =
                    getAvailableBodyInExpandedNotification(nuiNotificationMessage)

                bigContent.setTextViewText(
                    R.id.nxp_notification_video_expanded_title,
                    fromHtml(videoTitle)
                )
                bigContent.setTextViewText(
                    R.id.nxp_notification_video_expanded_body,
                    fromHtml(videoBody)
                )

                //set thumbnail image
                val urlString: String =
                    nuiNotificationMessage.bigPictureImageInfo!!.imgUrl
                // The thumbnail is downloaded and scaled exactly as in the Image branch, using the
                // same size limits.
                val rawBitmap: Bitmap? = downloadImage(urlString)
                val limitedWidthSize =
                    context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width)
                val limitedHeightSize =
                    context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height)

                val samplingBitmap =
                    samplingBitmapImage(rawBitmap, limitedWidthSize, limitedHeightSize)
                var pendingIntent: PendingIntent? = null
                // Only when both the thumbnail loaded and a non-empty URL exists does the view
                // show the thumbnail with a working play button. Every other case shows the
                // offline message instead.
                if (samplingBitmap != null) {
                    if (nuiNotificationMessage.url != null && nuiNotificationMessage.url.isNotEmpty()) {

                        bigContent.setImageViewBitmap(
                            R.id.nxp_notification_thumbnail_image_view,
                            samplingBitmap
                        )

                        //set clickAction; a message without a URL type plays as a plain video
                        val videoUrlType = nuiNotificationMessage.videoUrlType
                            ?: NUINotificationMessage.NUINotificationVideoUrlType.Normal
                        // A missing videoUrlType is treated as Normal before the play intent is
                        // built.
                        val intent =
                            getVideoIntent(
                                context,
                                nuiNotificationMessage.url,
                                videoUrlType
                            )

                        val pendingIntentFlag =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                        // This PendingIntent uses the same stored request code as the content
                        // intent created earlier in build.
                        pendingIntent = PendingIntent.getActivity(
                            context,
                            getCurrentRequestCode(context),
                            intent,
                            pendingIntentFlag
                        )

                        // The click target is the play button inside the custom view, not the
                        // whole notification.
                        bigContent.setOnClickPendingIntent(
                            R.id.nxp_notification_play_button,
                            pendingIntent
                        )

                        // The error layout is hidden only on this success path. The failure paths
                        // instead hide the video layout and leave the error layout as the layout
                        // defines it.
                        bigContent.setViewVisibility(
                            R.id.nxp_notification_network_error_layout, View.GONE
                        )

                    } else {
                        // A missing URL shows the same offline text as a failed thumbnail
                        // download.
                        bigContent.setTextViewText(
                            R.id.nxp_notification_video_expanded_network_error_msg,
                            "The Internet connection appears to be offline."
                        )
                        bigContent.setViewVisibility(
                            R.id.nxp_notification_video_layout, View.GONE
                        )
                    }
                } else {
                    bigContent.setTextViewText(
                        R.id.nxp_notification_video_expanded_network_error_msg,
                        "The Internet connection appears to be offline."
                    )
                    bigContent.setViewVisibility(
                        R.id.nxp_notification_video_layout, View.GONE
                    )
                }

                // The custom view replaces the expanded content on every path, whether it shows
                // the thumbnail or the error message.
                compatBuilder.setCustomBigContentView(bigContent)
            }

            // Banner stretches the image to the exact banner size instead of keeping its
            // proportions. For example, a 1000x500 image with 720x240 limits becomes 720x240.
            NUINotificationStyleInfo.StyleType.Banner -> {
                //set expanded banner view
                val limitedBannerWidthSize =
                    context.resources.getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width)
                val limitedBannerHeightSize =
                    context.resources.getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height)

                val remoteViews = RemoteViews(
                    context.packageName,
                    R.layout.nxp_notification_banner_image_view_light
                )

                // With no bigPictureImageInfo or imgUrl, no banner view is attached, and only the
                // text style applied below remains.
                nuiNotificationMessage.bigPictureImageInfo?.imgUrl?.let { imgUrl ->
                    val rawBitmap: Bitmap? = downloadImage(imgUrl)
                    val samplingBitmap =
                        resizeBitmapImage(rawBitmap, limitedBannerWidthSize, limitedBannerHeightSize)

                    // The custom collapsed and expanded views are set only when the image was
                    // produced. Otherwise the plain text layout is shown.
                    samplingBitmap?.let {
                        remoteViews.setImageViewBitmap(R.id.banner_image_view, it)
                        compatBuilder.setCustomContentView(remoteViews)
                        compatBuilder.setCustomBigContentView(remoteViews)
                    }
                }
                //set basic style in banner view
                compatBuilder.setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(fromHtml(getAvailableBodyInExpandedNotification(nuiNotificationMessage)))
                        .setBigContentTitle(
                            fromHtml(
                                getAvailableTitleInExpandedNotification(
                                    nuiNotificationMessage
                                )
                            )
                        )
                )

                // As in the Normal branch, a null icon is passed through to setLargeIcon.
                nuiNotificationMessage.iconUrl?.let {
                    val largeIconBitmap = getLargeIconBitmap(it)
                    compatBuilder.setLargeIcon(largeIconBitmap)
                }
            }
        }

        //set action
        val buttonInfoList = nuiNotificationMessage.buttonInfoList
        // Banner notifications never get buttons, and an empty or null list adds none.
        if (styleType != NUINotificationStyleInfo.StyleType.Banner && buttonInfoList != null && buttonInfoList.size > 0) {
            // Only the first three entries are examined. An entry whose action is NotDefined is
            // skipped without a later one taking its place, so five entries with one NotDefined
            // among the first three give two buttons.
            val availableButtonActionSize = min(buttonInfoList.size, MAX_ACTION_SIZE)

            for (i in 0 until availableButtonActionSize) {
                val buttonInfo: NUINotificationButtonInfo =
                    buttonInfoList[i]

                if (buttonInfo.actionInfo.action != NUINotificationActionInfo.Action.NotDefined) {
                    // Each button gets the caller's notificationId and the stored request code,
                    // which NUINotificationActionBuilder uses to build its intents.
                    val action = NUINotificationActionBuilder.build(
                        context,
                        buttonInfo,
                        nuiNotificationMessage,
                        notificationId,
                        NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context)
                    )
                    compatBuilder.addAction(action)
                }
            }
        }

        //set sound & priority
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android O, priority and sound live on each notification. From O onward they
            // come from the notification channel, so only the channel id is set.
            compatBuilder.priority = NotificationCompat.PRIORITY_HIGH
            //set sound
            if (nuiNotificationMessage.sound != null && nuiNotificationMessage.sound.isNotEmpty() && isExistSoundFile(context, nuiNotificationMessage.sound)) {
                val soundUri: Uri =
                    Uri.parse("android.resource://" + context.packageName + "/raw/" + nuiNotificationMessage.sound)
                compatBuilder.setSound(soundUri)
            } else {
                compatBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            }
        } else {
            // NUINotificationManager must return a channel id for this sound. A null result makes
            // the !! throw.
            val channelId =
                NUINotificationManager.getChannelId(context, nuiNotificationMessage.sound)!!
            compatBuilder.setChannelId(channelId)
        }

        return compatBuilder.build()
    }

    /**
     * Sets the group on the shared builder and returns it for chaining. The group appears in a
     * notification only if this is called before build.
     */
    fun setGroup(group: String) : NotificationCompat.Builder {
        compatBuilder.setGroup(group)
        return compatBuilder
    }

    /**
     * Uses bigContentText when it is non-empty; otherwise it falls back to the collapsed body, so
     * the expanded text is never emptier than the collapsed one.
     */
    private fun getAvailableBodyInExpandedNotification(nuiNotificationMessage: NUINotificationMessage): String? {
        return if (nuiNotificationMessage.bigContentText != null && nuiNotificationMessage.bigContentText
                .isNotEmpty()
        ) {
            nuiNotificationMessage.bigContentText
        } else {
            nuiNotificationMessage.body
        }
    }

    /**
     * Same fallback as the body: a non-empty bigContentTitle is used, otherwise the subject.
     */
    private fun getAvailableTitleInExpandedNotification(nuiNotificationMessage: NUINotificationMessage): String? {
        return if (nuiNotificationMessage.bigContentTitle != null && nuiNotificationMessage.bigContentTitle
                .isNotEmpty()
        ) {
            nuiNotificationMessage.bigContentTitle
        } else {
            nuiNotificationMessage.subject
        }
    }

    /**
     * getIdentifier returns 0 when no raw resource has this name, which is read as "file missing".
     */
    private fun isExistSoundFile(context: Context, fileName: String?): Boolean {
        val id = context.resources.getIdentifier(fileName, "raw", context.packageName)
        return id != 0
    }

    /**
     * Returns null rather than an empty Spanned for null or empty input. From Android N it uses
     * FROM_HTML_MODE_LEGACY, and older releases use the one-argument form.
     */
    private fun fromHtml(html: String?): Spanned? {
        if (html == null || html.length == 0) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else Html.fromHtml(html)
    }

    /**
     * Any failed download becomes null, so callers only check for null and never see an exception
     * from the result.
     */
    private suspend fun downloadImage(urlString: String): Bitmap? {
        return NXPNetworkManager.downloadBitmap(urlString).getOrNull()
    }

    /**
     * Scales to exactly width by height without keeping the aspect ratio. With the filter off,
     * scaling uses no bilinear smoothing. A null bitmap or a non-positive size gives null.
     */
    private fun resizeBitmapImage(
        bitmap: Bitmap?,
        width: Int,
        height: Int
    ): Bitmap? {
        val resizeBitmap: Bitmap?
        if (bitmap == null || width <= 0 || height <= 0) {
            return null
        } else {
            resizeBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
        }
        return resizeBitmap
    }

    /**
     * Shrinks by a whole-number factor so both sides fit within the limits while keeping the
     * aspect ratio. An image that already fits is returned unchanged.
     */
    private fun samplingBitmapImage(
        bitmap: Bitmap?,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        val resizeBitmap: Bitmap?
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return null
        } else {
            val rawBitmapWidth = bitmap.width
            val rawBitmapHeight = bitmap.height

            if (rawBitmapWidth <= maxWidth && rawBitmapHeight <= maxHeight) return bitmap

            // The factor is the larger of the rounded-up width and height ratios. For example,
            // 1200x600 with limits 500x400 gives ceil(2.4)=3 and ceil(1.5)=2, so the factor is 3
            // and the result is 400x200.
            val sampling =
                max(
                    ceil((rawBitmapWidth / maxWidth.toFloat()).toDouble())
                        .toInt(),
                    ceil((rawBitmapHeight / maxHeight.toFloat()).toDouble())
                        .toInt()
                )

            val samplingWidth = (rawBitmapWidth / sampling.toFloat()).roundToInt()
            val samplingHeight = (rawBitmapHeight / sampling.toFloat()).roundToInt()
            resizeBitmap = resizeBitmapImage(bitmap, samplingWidth, samplingHeight)
        }
        return resizeBitmap
    }

    /**
     * An empty URL returns null without any network request.
     */
    private suspend fun getLargeIconBitmap(urlString: String) : Bitmap?  {
        var largeIconBitmap: Bitmap? = null
        if (urlString.isNotEmpty()) {
            largeIconBitmap = downloadImage(urlString)
        }
        return largeIconBitmap
    }
}
