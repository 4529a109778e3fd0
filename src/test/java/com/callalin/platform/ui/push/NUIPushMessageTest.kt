/*
 * Feeds push messages into NUIFirebaseMessagingService the way FCM delivers them, then checks the
 * notifications it posts, the images it fetches from the test server, the groups and summaries it
 * keeps, and what taps on bodies and buttons start and log. receive numbers each message, so every
 * message has its own push id, message id and subject, and then finds the posted notification by
 * that subject. Button taps reach the SDK either through a PendingIntent's activity stack or
 * through a broadcast receiver that schedules a job, and runScheduledJob runs that job by hand.
 * Requests recorded by GameServer are read back to check acks, click logs and upstream calls.
 */
package com.callalin.platform.ui.push

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.FrameLayout
import com.callalin.example.EngineHostExample.awaitMain
import com.callalin.example.SdkTestBase
import com.callalin.example.UnrealNativeSide
import com.callalin.platform.ui.R
import com.callalin.platform.ui.push.NUINotificationIntentBuilder.TOY_PUSH_CLICK_EVENT_EXTRA
import com.callalin.platform.ui.push.model.NUINotificationBitmapImageInfo
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.NUINotificationStyleInfo
import com.epicgames.ue4.GameActivity
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.unity3d.player.UnityPlayer
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Push messages as FCM delivers them to the messaging service, and the taps on what they post. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UnrealNativeSide::class])
class NUIPushMessageTest : SdkTestBase() {
    private val context: Context get() = game.get().applicationContext
    private val notifications get() = context.getSystemService(NotificationManager::class.java)!!
    /**
     * A new service is built and created on every read, so each delivery works on a fresh
     * instance.
     */
    private val service get() = Robolectric.buildService(NUIFirebaseMessagingService::class.java).create().get()
    /**
     * An image the test server serves; the fallback test pairs it with a missing path under the
     * same /images prefix.
     */
    private val image get() = "${server.url()}/images/900x600.png"
    /**
     * Counts the messages delivered in the current test, so the first message of a test is p-1,
     * m-1 and "Cup 1".
     */
    private var sent = 0

    /** Delivers a message with the given fields; its subject is "Cup <n>". */
    private fun receive(vararg fields: Pair<String, String>): StatusBarNotification {
        sent++
        val data = mapOf("toyserviceid" to "kartdrift", "pushid" to "p-$sent", "subject" to "Cup $sent",
            "body" to "Race <b>now</b>", "meta" to """{"cup":$sent}""") + fields
        service.onMessageReceived(RemoteMessage.Builder("104857600001@fcm.googleapis.com")
            .setMessageId("m-$sent").setData(data).build())
        // single fails unless exactly one active notification carries this message's title, so
        // each delivered message must post exactly one notification.
        return notifications.activeNotifications.single { it.notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Cup $sent" }
    }

    /**
     * Builds one button's JSON; actionType is always 2, and urls defaults to an empty object.
     */
    private fun button(title: String, action: Int, urls: String = "{}") =
        """{"title":"$title","action":$action,"actionType":2,"urls":$urls}"""

    /**
     * Returns the "buttons" field with the given button objects joined into a JSON array.
     */
    private fun buttons(vararg buttons: String) = "buttons" to buttons.joinToString(",", "[", "]")

    private fun requests(path: String): List<GameServer.Recorded> = server.requests.filter { it.path == path }

    private fun lastBody(path: String): JSONObject {
        // Requests reach the server asynchronously, so this waits until one for the path exists
        // before it parses the newest body.
        awaitMain { requests(path).isNotEmpty() }
        return JSONObject(String(requests(path).last().body))
    }

    /** Runs the job that the broadcast receiver scheduled, as JobScheduler would. */
    private fun runScheduledJob() {
        val scheduler = context.getSystemService(JobScheduler::class.java)!!
        // The job must be pending under id 18322, or the !! fails.
        val job = scheduler.getPendingJob(18322)!!
        // Cancelled before it is run, so a later call finds only a job scheduled after this one,
        // as in the loop below.
        scheduler.cancel(job.id)
        // JobParameters is built through reflection with its declared 13-parameter constructor,
        // filling in only the job id and the extras and passing null, 0 or false for the rest.
        val parameters = JobParameters::class.java.declaredConstructors.single { it.parameterCount == 13 }
            .newInstance(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null) as JobParameters
        // onStartJob is called directly on a service built by Robolectric, outside JobScheduler.
        Robolectric.buildService(NUINotificationJobService::class.java).create().get().onStartJob(parameters)
    }

    @Test
    fun eachStyleIsPostedWithItsPicturesFromTheServer() {
        val web = button("News", 0, """{"webUrl":"https://kart.example/news"}""")
        // Four identical buttons are sent but the notification keeps only three actions, and the
        // icon URL gives it a large icon.
        val normal = receive("contenttype" to "0", "iconurl" to "${server.url()}/images/64x64.png", buttons(web, web, web, web))
        // Content type 3 is given no picture URL, and the notification below uses BigTextStyle.
        val gif = receive("contenttype" to "3")
        val picture = receive("contenttype" to "1", "thumbnail" to image)
        val video = receive("contenttype" to "2", "thumbnail" to image, "contenturl" to "https://videos.example/cup.mp4")
        val banner = receive("contenttype" to "4", "thumbnail" to image, buttons(web))

        assertEquals("kartdrift_general_default", normal.notification.channelId)
        // The <b> tags of the body are gone from the expanded text.
        assertEquals("Race now", normal.notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(3, normal.notification.actions.size)
        assertNotNull(normal.notification.getLargeIcon())
        assertEquals(Notification.BigTextStyle::class.java.name, gif.notification.extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals(Notification.BigPictureStyle::class.java.name, picture.notification.extras.getString(Notification.EXTRA_TEMPLATE))
        // Video and banner styles are built as custom RemoteViews, and the banner carries no
        // action button even though one was sent.
        assertNotNull(video.notification.bigContentView)
        assertNotNull(banner.notification.contentView)
        assertNull(banner.notification.actions)
        // Three messages use the 900x600 image (picture, video and banner), and each fetches it
        // once.
        assertEquals(3, requests("/images/900x600.png").size)
        // Each received message is acked: five messages give five acks, the first for p-1.
        awaitMain { requests("/push/ack").size == 5 }
        assertEquals("p-1", JSONObject(String(requests("/push/ack").first().body)).getString("pushId"))
    }

    @Test
    fun picturesThatCannotBeHadFallBack() {
        val missing = "${server.url()}/images/none.png"
        // This thumbnail cannot be fetched, so the picture message falls back to BigTextStyle.
        val picture = receive("contenttype" to "1", "thumbnail" to missing)
        val video = receive("contenttype" to "2", "thumbnail" to image)
        val banner = receive("contenttype" to "4", "thumbnail" to missing)

        assertEquals(Notification.BigTextStyle::class.java.name, picture.notification.extras.getString(Notification.EXTRA_TEMPLATE))
        // A video without its URL shows the offline message instead of the player.
        val videoView = video.notification.bigContentView.apply(context, FrameLayout(context))
        assertEquals(View.GONE, videoView.findViewById<View>(R.id.nxp_notification_video_layout)!!.visibility)
        // A banner whose image cannot be fetched is still posted, but with no custom content view.
        assertNull(banner.notification.contentView)
    }

    @Test
    fun twoInAGroupGetASummaryUntilTheGroupIsEmptyAndBannersNever() {
        // Only cup has two ordinary members: solo has one, and the two cup.banner messages are
        // banners, so a single summary is expected, for cup.
        val first = receive("group" to "cup")
        val second = receive("group" to "cup")
        receive("group" to "solo")
        receive("group" to "cup.banner", "contenttype" to "4")
        receive("group" to "cup.banner", "contenttype" to "4")
        fun summaries() = notifications.activeNotifications.filter { it.notification.flags and Notification.FLAG_GROUP_SUMMARY != 0 }

        val summary = summaries().single()
        // The summary is posted under the fixed NOTIFICATION_DEFAULT_GROUP_ID.
        assertEquals(NUINotificationManager.NOTIFICATION_DEFAULT_GROUP_ID, summary.id)
        assertEquals("cup", summary.notification.group)
        assertEquals("New messages", summary.notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString())

        // Cancelling one member leaves one in cup and keeps the summary; cancelling the second
        // removes the summary and the stored group record.
        NUINotificationManager.cancel(context, first.id)
        assertEquals(1, summaries().size)
        NUINotificationManager.cancel(context, second.id)
        assertTrue(summaries().isEmpty())
        assertTrue(NUINotificationSharedPreferenceUtils.getGroupsInfo(context).isEmpty())
    }

    @Test
    fun fromAndroid9EachButtonOpensItsOwnActionUnderTheOpenActivityWhichLogsTheClick() {
        // Three buttons with actions 0, 1 and 3: a web URL, a play URL and one with no URL.
        val posted = receive(buttons(button("News", 0, """{"webUrl":"https://kart.example/news"}"""),
            button("Garage", 1, """{"playUrl":"kartdrift://garage"}"""), button("Play", 3)))
        val actions = posted.notification.actions.map { shadowOf(it.actionIntent) }

        // Each action's PendingIntent has its own request code, so the three intents are not
        // merged into one.
        assertEquals(3, actions.map { it.requestCode }.distinct().size)
        // Each PendingIntent starts a stack of intents: the first is the target (the URL to view,
        // or GameActivity for the button without a URL), and the last is
        // NUINotificationOpenActivity.
        assertEquals(listOf("https://kart.example/news", "kartdrift://garage"), actions.take(2).map { it.savedIntents[0].dataString })
        assertEquals(GameActivity::class.java.name, actions[2].savedIntents[0].component!!.className)
        assertTrue(actions.all { it.savedIntents.last().component!!.className == NUINotificationOpenActivity::class.java.name })

        // Launching the open activity with the Garage button's last intent acts as the tap; it
        // removes the notification and posts a click log with that button's type, URL and name.
        Robolectric.buildActivity(NUINotificationOpenActivity::class.java, actions[1].savedIntents.last()).setup()
        assertTrue(notifications.activeNotifications.none { it.id == posted.id })
        val log = lastBody("/push/log").getJSONObject("log")
        assertEquals(listOf("1", "kartdrift://garage", "Garage"), listOf("pushactiontype", "actionurl", "actionname").map { log.getString(it) })
    }

    @Test
    fun theReceiverAndTheJobDoEachActionWithItsClickLog() {
        // Action 4 with an upUrl that points back at the test server.
        val upstream = button("Claim", 4, """{"upUrl":"${server.url()}/push/upstream"}""")
        val posted = receive(buttons(upstream))
        // Upstream goes through the receiver on every Android version.
        posted.notification.actions[0].actionIntent.send()
        // Sending the PendingIntent runs the receiver on the main looper; it removes the
        // notification and schedules the job, which then calls the upstream URL and logs the
        // click.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.activeNotifications.none { it.id == posted.id })
        runScheduledJob()
        assertEquals("Claim", lastBody("/push/upstream").getJSONObject("buttonInfo").getString("name"))
        assertEquals("4", lastBody("/push/log").getJSONObject("log").getString("pushactiontype"))

        // Below Android 9 the other buttons go the same way.
        val message = NUINotificationMessage.from(context, mapOf("pushid" to "p-9", "subject" to "Cup 9"), "m-9")
        // expected[index] is both the URL put into button index and the data the started activity
        // must carry; it is null for Play, which has no URL.
        val expected = listOf("https://kart.example/news", "kartdrift://garage", "kartdrift://shop", null)
        listOf(button("News", 0, """{"webUrl":"${expected[0]}"}"""), button("Garage", 1, """{"playUrl":"${expected[1]}"}"""),
            button("Shop", 2, """{"playUrl":"${expected[2]}"}"""), button("Play", 3)).forEachIndexed { index, json ->
            val buttonInfo = NUINotificationButtonInfo.from(JsonParser.parseString(json).asJsonObject, index)
            val intent = NUINotificationIntentBuilder.getBroadcastIntent(context)
            NUINotificationIntentBuilder.setActionInformationBundleExtra(intent, buttonInfo, message, 0)
            context.sendBroadcast(intent)
            shadowOf(Looper.getMainLooper()).idle()
            runScheduledJob()

            val started = shadowOf(game.get().application).nextStartedActivity
            assertEquals(expected[index], started.dataString)
            // The Claim button above already posted one log, so after button index i there are i +
            // 2 logs.
            awaitMain { requests("/push/log").size == index + 2 }
            // The actions 0 to 3 equal the loop index, so the logged pushactiontype equals it too.
            assertEquals("$index", lastBody("/push/log").getJSONObject("log").getString("pushactiontype"))
            // Only Play opens GameActivity, and it carries the click bundle with push id p-9.
            if (index == 3) {
                assertEquals(GameActivity::class.java.name, started.component!!.className)
                assertEquals("p-9", started.getBundleExtra(TOY_PUSH_CLICK_EVENT_EXTRA)!!.getString("pushId"))
            }
        }
    }

    @Test
    fun aTapOnTheBodyOpensTheGameWithTheClickAndThePlayButtonPlaysTheVideo() {
        val posted = receive("contenttype" to "2", "thumbnail" to image, "contenturl" to "https://videos.example/cup.mp4")
        // The body's content intent opens GameActivity with the click bundle, in which message id
        // m-1 sits under google.message_id.
        val open = shadowOf(posted.notification.contentIntent).savedIntent
        assertEquals(GameActivity::class.java.name, open.component!!.className)
        assertEquals("m-1", open.getBundleExtra(TOY_PUSH_CLICK_EVENT_EXTRA)!!.getString("google.message_id"))
        // The game hands the extras on when it opens.
        service.handlePushClickEvent(context, open.extras!!)
        // handlePushClickEvent posts the push id and the message id to /push/click.
        assertEquals(listOf("p-1", "m-1"), lastBody("/push/click").let { listOf(it.getString("pushId"), it.getString("messageId")) })

        // Applying the expanded RemoteViews to an unattached parent gives a real view whose play
        // button can be clicked.
        val view = posted.notification.bigContentView.apply(context, FrameLayout(context))
        view.findViewById<View>(R.id.nxp_notification_play_button)!!.performClick()
        val play = shadowOf(game.get().application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("https://videos.example/cup.mp4", play.dataString)
        assertEquals("video/*", play.type)
    }

    @Test
    fun aLocalVideoWithoutItsUrlTypePlaysAsAPlainVideo() {
        // A local push goes through onLocalPush with a message built in code: style 2 with a URL,
        // an icon resource and a picture, but no URL type.
        service.onLocalPush(context, Bundle(), NUINotificationMessage(subject = "Cup 1", url = "https://videos.example/cup.mp4",
            iconResource = android.R.drawable.stat_notify_chat, styleInfo = NUINotificationStyleInfo(2),
            bigPictureImageInfo = NUINotificationBitmapImageInfo(image)))

        val view = notifications.activeNotifications.single().notification.bigContentView.apply(context, FrameLayout(context))
        view.findViewById<View>(R.id.nxp_notification_play_button)!!.performClick()
        assertEquals("video/*", shadowOf(game.get().application).nextStartedActivity.type)
    }

    @Test
    fun aMessageGoesToUnityAndToUnrealWhenUnrealAsksForIt() {
        // Both sinks are shared static lists, cleared so that only this test's messages count.
        UnityPlayer.messages.clear()
        UnrealNativeSide.notifications.clear()
        receive()
        // UnityPlayer gets one message: the first two entries name the target object and method,
        // and the third is the JSON payload.
        assertArrayEquals(arrayOf("NUIPush", "OnReceivePushNotification"), UnityPlayer.messages.single().copyOf(2))
        val engineMessage = JSONObject(UnityPlayer.messages.single()[2])
        // The payload keeps the raw body with its <b> tags, unlike the notification's text.
        assertEquals(listOf("Cup 1", "Race <b>now</b>", """{"cup":1}"""), listOf("title", "message", "meta").map { engineMessage.getString(it) })
        assertTrue(UnrealNativeSide.notifications.isEmpty())

        // The flag is static; finally resets it so that later tests still start with it off.
        NUIUnreal.enableReceivePushNotificationForForeground = true
        try {
            receive()
        } finally {
            NUIUnreal.enableReceivePushNotificationForForeground = false
        }
        assertEquals("Cup 2", JSONObject(UnrealNativeSide.notifications.single()).getString("title"))
    }
}
