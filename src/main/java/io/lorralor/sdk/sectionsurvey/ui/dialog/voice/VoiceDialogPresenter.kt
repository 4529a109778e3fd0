/*
 * Runs the voice recording dialog's steps against its view, which does the recording, the playback
 * and the widgets. Each click handler sets the view's status, and onStopRecord and onCancel read
 * that status to decide what to stop. A 100 ms tick on the main looper shows progress and ends the
 * take at the view's limit.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView.VoiceRecordingStatus

/**
 * Drives the voice dialog: ready -> recording (stops by itself at the maximum time) -> recorded,
 * which can be played, recorded again or submitted. Cancel hands back four nulls.
 */
class VoiceDialogPresenter(private val view: VoiceDialogContract.View) {
    private val handler = Handler(Looper.getMainLooper())
    private var startedAt = 0L
    private val tick = object : Runnable {
        override fun run() {
            // Milliseconds since the recorder started; 4,200 shows 4s.
            val elapsed = (SystemClock.elapsedRealtime() - startedAt).toInt()
            view.setRecordProgressbar(elapsed)
            view.setRecordSec("${elapsed / 1000}s")
            if (elapsed >= view.maxRecordingTimeInMilis) onStopRecord() else handler.postDelayed(this, TICK_MILLIS)
        }
    }

    init {
        // Stop and refresh stay disabled until a take exists.
        view.setEnableStopRecordBtn(false)
        view.setEnabledRefreshRecordBtn(false)
    }

    fun onClickRecord() {
        view.hideRecordBtn()
        view.showStopBtn()
        view.setEnableStopRecordBtn(true)
        view.initRecordProgressbar(0)
        view.showRecordProgressbar()
        view.setRecordSec("0s")
        view.showRecordSec()
        view.setCurrentStatus(VoiceRecordingStatus.recording)
        // The start time is taken after the recorder starts, so the tick measures from then.
        view.initAndStartAudioRecorder()
        startedAt = SystemClock.elapsedRealtime()
        handler.postDelayed(tick, TICK_MILLIS)
    }

    /** Ends the take that is recording, or the playback that is playing. */
    fun onStopRecord() {
        // Ready and recorded reach return before the shared steps, so a late tick or a second tap
        // changes nothing.
        when (view.currentRecordingStatus) {
            VoiceRecordingStatus.recording -> {
                handler.removeCallbacks(tick)
                view.stopAudioRecorder()
                view.setEnabledRefreshRecordBtn(true)
                // Submit is enabled only if the file reached disk.
                view.enableSubmit(view.audioFileExist())
            }
            VoiceRecordingStatus.playing -> view.stopAudioPlayer()
            else -> return
        }
        view.hideStopBtn()
        view.showStartAudioBtn()
        view.showRefreshBtn()
        view.setCurrentStatus(VoiceRecordingStatus.recorded)
    }

    fun onStartRecordedAudio() {
        if (!view.audioFileExist()) return
        view.hideStartAudioBtn()
        view.showStopBtn()
        view.setCurrentStatus(VoiceRecordingStatus.playing)
        // Plays the view's file, and the stop button now ends the playback.
        view.initAndStartAudioPlayer(view.audioFilePath)
    }

    /** Throws the take away and goes back to ready. */
    fun onRefresh() {
        // Playback is stopped first, in case the take was playing, before its file is deleted.
        view.stopAudioPlayer()
        view.removeAudioFile()
        view.refreshTranscribe()
        view.hideStartAudioBtn()
        view.hideStopBtn()
        view.hideRefreshBtn()
        view.hideRecordProgressbar()
        view.hideRecordSec()
        view.showRecordBtn()
        view.enableSubmit(false)
        view.setCurrentStatus(VoiceRecordingStatus.ready)
    }

    fun onSubmit() {
        if (!view.audioFileExist()) return
        view.stopAudioPlayer()
        view.disableAction()
        view.hideSubmitBtn()
        view.showSubmitProgress()
        val path = view.audioFilePath
        // The transcription is always null here.
        view.onRecorded(null, path, view.locale, view.getDuration(path))
        view.dismissDialog()
    }

    fun onCancel() {
        handler.removeCallbacks(tick)
        // The recorder is stopped only while recording, and playback is stopped in any state
        // before the four nulls go out.
        if (view.currentRecordingStatus == VoiceRecordingStatus.recording) view.stopAudioRecorder()
        view.stopAudioPlayer()
        view.cancelRecording()
        view.dismissDialog()
    }

    private companion object {
        const val TICK_MILLIS = 100L
    }
}
