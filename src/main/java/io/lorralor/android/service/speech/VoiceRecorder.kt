/*
 * Holds one MediaRecorder per take and times each take with the elapsed-realtime clock, which
 * keeps counting through deep sleep.
 */
package io.lorralor.android.service.speech

import android.media.MediaRecorder
import android.os.SystemClock

/**
 * Records the microphone into path as AAC in an MPEG-4 file. The listener, when given, hears each
 * take's duration in seconds once it stops.
 */
class VoiceRecorder(private val path: String, private val onStopped: ((Double) -> Unit)?) {
    private var recorder: MediaRecorder? = null
    private var startedAt = 0L

    /** Seconds of the last take; 0.0 before one has stopped. */
    var duration: Double = 0.0
        private set

    /**
     * The no-argument MediaRecorder constructor is deprecated from Android 12.
     */
    @Suppress("DEPRECATION")
    fun start() {
        recorder = MediaRecorder().apply {
            // MediaRecorder requires this order: source, then format, then encoder and file, then
            // prepare.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(path)
            prepare()
            start()
        }
        // Timing starts after start returns, so setup time is not counted.
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        val recorder = recorder ?: return
        this.recorder = null
        recorder.stop()
        recorder.release()
        // 2,500 ms since start gives 2.5 seconds.
        duration = (SystemClock.elapsedRealtime() - startedAt) / 1000.0
        onStopped?.invoke(duration)
    }
}
