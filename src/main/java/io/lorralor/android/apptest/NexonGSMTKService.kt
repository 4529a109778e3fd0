/*
 * Keeps the process in the foreground with an ongoing notification; the companion's start and stop
 * are its entry points, and each start command posts the notification again.
 */
package io.lorralor.android.apptest

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import io.lorralor.sdk.common.R

/** The foreground service that the screen's media projection runs under while it is streamed. */
class NexonGSMTKService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels exist from Android 8.0, and creating an existing one again is allowed, so every
        // start can do it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.mtk_streaming_title), NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle(getString(R.string.mtk_streaming_title))
            .setContentText(getString(R.string.mtk_streaming_text))
            .setOngoing(true)
            .build()
        // From Android 10 the foreground type must name media projection for capture to run under
        // this service; earlier versions take no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // A service the system kills is not restarted.
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL = "mtk_streaming"
        private const val NOTIFICATION_ID = 1111

        fun start(context: Context) {
            // startForegroundService demands a startForeground call soon after, which
            // onStartCommand makes at once.
            ContextCompat.startForegroundService(context, Intent(context, NexonGSMTKService::class.java))
        }

        fun stop() {
            // This reads the stored context, so initContext must have run first.
            MTKApplicationTracker.app.stopService(Intent(MTKApplicationTracker.app, NexonGSMTKService::class.java))
        }
    }
}
