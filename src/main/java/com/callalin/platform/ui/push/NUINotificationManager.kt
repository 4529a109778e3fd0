/*
 * Posts and cancels notifications and keeps group summaries in step with them. Each summary has an
 * id from 1 to 999, stored with its group name through NUINotificationSharedPreferenceUtils. After
 * posting a notification, notify drops stored groups that have no active members, then posts or
 * updates the summary once a group has at least two active members. cancel removes one
 * notification and runs the same cleanup. getChannelId picks and creates the channel for a push
 * sound on Android O and later, and the group bookkeeping runs only on Android N and later.
 */
package com.callalin.platform.ui.push

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push

import java.util.Locale

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
object NUINotificationManager {
    const val NOTIFICATION_DEFAULT_ID: Int = 1001
    /**
     * Exclusive upper bound for summary ids, so ids run from 1 to 999 and stay below
     * NOTIFICATION_DEFAULT_ID.
     */
    const val NOTIFICATION_GROUP_LIMIT: Int = 1000
    const val NOTIFICATION_DEFAULT_GROUP_ID: Int = 1
    /**
     * Any group name or group key containing this text is left out of summary bookkeeping and out
     * of the active counts.
     */
    const val NOTIFICATION_BANNER_KEYWORD = ".banner"

    private const val NOTIFICATION_CHANNEL_ID_POSTFIX_ONE = "_general_default_one"
    private const val NOTIFICATION_CHANNEL_ID_POSTFIX_TWO = "_general_default_two"
    private const val NOTIFICATION_CHANNEL_ID_POSTFIX_THREE = "_general_default_three"
    private const val NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT = "_general_default_silent"
    private const val NOTIFICATION_CHANNEL_DEFAULT = "default"
    private const val NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE = "custom_sound_1"
    private const val NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO = "custom_sound_2"
    private const val NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE = "custom_sound_3"
    private const val NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT = "silent_sound"

    fun notify(context: Context, notification: Notification, notificationId: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notificationId, notification)

        // Notifications without a group, or whose group contains ".banner", skip group bookkeeping
        // and never get a summary.
        if (notification.group?.contains(NOTIFICATION_BANNER_KEYWORD) == false) {
            // Cleanup runs before the summary is posted, so ids of emptied groups are freed and
            // can be reused when a new group needs one.
            cancelInvalidGroupNotification(context, manager)
            notifyGroupNotification(context, notification)
        }
    }

    /**
     * 알람에 대한 메시지를 notification manager 에서 제거하는 메소드.
     *
     * @param context 애플리케이션 컨텍스트
     * @param notificationId 제거할 notification Id
     */
    fun cancel(context: Context, notificationId: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        manager.cancel(notificationId)

        cancelInvalidGroupNotification(context, manager)
    }

    /**
     * 수신 받은 push 에 대한 channel Id 를 생성하는 메서드
     *
     * 커스텀 음원 채널id 가져오기
     *
     * @param context : applicationContext
     * @param pushSoundName : 푸시 수신 시 재생될 음원의 이름
     *
     * @return 음원 이름에 맞는 channel Id. Android O 미만이면 null
     */
    @SuppressLint("LogNotTimber")
    fun getChannelId(context: Context, pushSoundName: String?): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }

        // If getInstance(true) throws, the fallback fetches the manager with getInstance() and
        // initializes it with the application manager before serviceId is read.
        val configManager = try {
            NXPApplicationConfigManager.getInstance(true)
        } catch (e: Exception) {
            ToyLog.e(
                Push.PUSH,
                "In setChannelIdIfNeed, NXPApplicationConfigManager is not initialized. $e",
            )
            NXPApplicationConfigManager.getInstance().also {
                it.initialize(NXPApplicationManager.getInstance())
            }
        }

        val serviceId = configManager.serviceId

        var channelId = NUIFcmUtil.getDefaultChannelId()
        var soundFileName = ""
        // The raw resource is checked under the name as given, and the match below uses the
        // lowercased name. For example, "custom_sound_2" with a raw resource of that name gives
        // channel "<serviceId>_general_default_two" and sound "custom_sound_2". A name with no
        // resource, or one outside the four, keeps the default channel id and an empty sound name.
        if (!pushSoundName.isNullOrEmpty() && isExistSoundFile(context, pushSoundName)) {
            when (pushSoundName.lowercase(Locale.getDefault())) {
                NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE -> {
                    channelId = "$serviceId$NOTIFICATION_CHANNEL_ID_POSTFIX_ONE"
                    soundFileName = NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE
                }

                NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO -> {
                    channelId = "$serviceId$NOTIFICATION_CHANNEL_ID_POSTFIX_TWO"
                    soundFileName = NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO
                }

                NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE -> {
                    channelId = "$serviceId$NOTIFICATION_CHANNEL_ID_POSTFIX_THREE"
                    soundFileName = NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE
                }

                NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT -> {
                    channelId = "$serviceId$NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT"
                    soundFileName = NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT
                }
            }
        }

        // createNotificationChannel is called on every call from Android O on, for the default
        // channel too, before the id is returned.
        NUIFcmUtil.createNotificationChannel(
            context,
            channelId,
            "General Notifications",
            soundFileName,
        )

        return channelId
    }

    @SuppressLint("DiscouragedApi")
    private fun isExistSoundFile(context: Context, fileName: String): Boolean {
        val resources = context.resources
        // getIdentifier returns 0 when no raw resource has that name.
        val resourceId = resources.getIdentifier(fileName, "raw", context.packageName)
        return resourceId != 0
    }

    @SuppressLint("LogNotTimber")
    private fun notifyGroupNotification(context: Context, notification: Notification) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        try {
            var groupNotificationId = getNotificationGroupId(context, notification.group)
            val currentActiveNotificationCount =
                getCurrentActivatedNotificationCount(context, manager, notification.group)

            // Both branches need at least two active members, not counting the summary itself. A
            // group without a stored id gets one allocated only once a summary is about to be
            // posted. Example: group "news" has no stored id and two active notifications, so it
            // takes the lowest free id (1 if none are stored), and the summary is posted under
            // that id.
            if (null != groupNotificationId) {
                if (currentActiveNotificationCount < 2) {
                    return
                }
            } else {
                if (currentActiveNotificationCount <= 1) {
                    return
                }

                groupNotificationId = generateNotificationGroupIfNeeded(context, notification)
            }

            // The empty channel id is replaced below by the default channel from getChannelId on
            // Android O and later.
            val notificationBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, "")
                    .setSmallIcon(notification.icon)
                    .setGroup(notification.group).setGroupSummary(true)

            val summaryString =
                NXPApplicationConfigManager.getInstance().notificationGroupSummary

            if (summaryString.isNullOrEmpty()) {
                ToyLog.d(Push.PUSH, "Summary string is empty or null.")
            } else {
                val style = NotificationCompat.BigTextStyle().setSummaryText(summaryString)
                notificationBuilder.setStyle(style)
            }

            val channelId = getChannelId(context, null)
            if (!channelId.isNullOrEmpty()) {
                notificationBuilder.setChannelId(channelId)
            }

            // groupNotificationId is null here only when all 999 summary ids are in use, and then
            // no summary is posted.
            if (groupNotificationId != null) {
                manager.notify(groupNotificationId, notificationBuilder.build())
            }
        } catch (e: Exception) {
            ToyLog.e(
                Push.PUSH,
                "Fail to post the group summary. $e",
            )
        }
    }

    /**
     * Reuses an id already mapped to this group. Otherwise it stores the lowest free id from 1 to
     * 999 and persists the map, and it returns null when every id is taken.
     */
    private fun generateNotificationGroupIfNeeded(
        context: Context,
        notification: Notification,
    ): Int? {
        val groupPreferences =
            NUINotificationSharedPreferenceUtils.getGroupsInfo(context)

        for (groupId in groupPreferences.keys) {
            if (notification.group == groupPreferences[groupId]) {
                return groupId
            }
        }

        for (index in NOTIFICATION_DEFAULT_GROUP_ID until NOTIFICATION_GROUP_LIMIT) {
            if (!groupPreferences.containsKey(index)) {
                groupPreferences.put(index, notification.group)
                NUINotificationSharedPreferenceUtils.setGroupsInfo(context, groupPreferences)

                return index
            }
        }

        return null
    }

    @SuppressLint("LogNotTimber")
    fun cancelInvalidGroupNotification(
        context: Context,
        notificationManager: NotificationManager,
    ) {
        // Collection.removeIf below needs API 24, which this Android N check also covers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }

        val updatedGroupPreferences =
            NUINotificationSharedPreferenceUtils.getGroupsInfo(context)

        // Drop groups that no longer have active notifications and cancel their summary
        updatedGroupPreferences.entries.removeIf { groupPreference ->
            val activeCount =
                getCurrentActivatedNotificationCount(context, notificationManager, groupPreference.value)
            // The count leaves out the summary itself, so a summary with no remaining members
            // counts 0 and is cancelled under its stored id.
            if (activeCount == 0) {
                notificationManager.cancel(groupPreference.key)
                true
            } else {
                false
            }
        }

        // The map is written back even when nothing was removed.
        NUINotificationSharedPreferenceUtils.setGroupsInfo(context, updatedGroupPreferences)
    }

    /**
     * Returns the first stored summary id whose group name equals group exactly, or null if there
     * is none.
     */
    private fun getNotificationGroupId(context: Context, group: String): Int? {
        val groupPreferences =
            NUINotificationSharedPreferenceUtils.getGroupsInfo(context)

        for (groupPreference in groupPreferences.entries) {
            if (groupPreference.value == group) {
                return groupPreference.key
            }
        }
        return null
    }

    internal fun getCurrentActivatedNotificationCount(
        context: Context,
        manager: NotificationManager,
        group: String,
    ): Int {
        var activeNotificationCount = 0

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val activeNotifications = manager.activeNotifications
            val groupNotificationId = getNotificationGroupId(context, group)

            if (activeNotifications != null) {
                for (activeNotification in activeNotifications) {
                    // The group's own summary, found by its stored id, is skipped. Members match
                    // when their groupKey contains the group name and not the banner keyword, and
                    // below Android N the count stays 0.
                    if (groupNotificationId == null ||
                        activeNotification.id != groupNotificationId
                    ) {
                        if (activeNotification.groupKey.contains(group) &&
                            !activeNotification.groupKey.contains(NOTIFICATION_BANNER_KEYWORD)
                        ) {
                            activeNotificationCount++
                        }
                    }
                }
            }
        }

        return activeNotificationCount
    }
}
