/*
 * Holds one MediaPlayer at a time, built, prepared and started synchronously in start.
 */
package io.lorralor.android.service.speech

import android.media.MediaPlayer

/** Plays the recording at path once; onEnd runs when it has played to its end. */
class VoicePlayer(private val path: String, private val onEnd: () -> Unit) {
    private var player: MediaPlayer? = null

    fun start() {
        player = MediaPlayer().apply {
            setDataSource(path)
            setOnCompletionListener {
                // The player is released before onEnd runs, so a start called from onEnd builds a
                // new one.
                stop()
                onEnd()
            }
            prepare()
            start()
        }
    }

    fun stop() {
        // A second stop, or a stop before start, does nothing.
        val player = player ?: return
        this.player = null
        if (player.isPlaying) player.stop()
        player.release()
    }
}
