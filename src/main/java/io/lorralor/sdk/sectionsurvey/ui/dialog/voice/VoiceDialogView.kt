/*
 * Shows a bottom-sheet dialog that records one voice answer to a file, plays it back, and returns
 * the result through a callback. Every button click goes to VoiceDialogPresenter, which runs the
 * flow and calls back into this view's show, hide, enable, recorder and player methods. The dialog
 * holds the recorder and player, and stopping the recorder stores the duration that getDuration
 * returns later. Updates that may come from other threads go through Util.runOnMainThread, but
 * several show and hide methods touch views directly, so they need the main thread. Binding and
 * presenter are set in onCreate, so presenter-driven calls before that fail on the lateinit
 * fields.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import io.lorralor.android.service.speech.VoicePlayer
import io.lorralor.android.service.speech.VoiceRecorder
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.databinding.DialogVoiceBottomSheetBinding
import java.io.File

/**
 * Constructor arguments are kept in private fields; the callback gets transcript, file path,
 * locale and duration, or four nulls when recording is cancelled.
 */
class VoiceDialogView(context: Context, questionId: String, locale: String, audioFile: File?, recordingTime: Int, callback: (transcript: String?, filePath:String?, locale: String?, duration: Double?) -> Unit): Dialog(context), VoiceDialogContract.View, View.OnClickListener {

    private val questionId = questionId
    private val audioFile = audioFile
    private val locale = locale
    private val recordingTime = recordingTime
    private var callback: ((transcript: String?, filePath:String?, locale: String?, duration: Double?) -> Unit)? = callback //For returning transcripts
    lateinit var binding: DialogVoiceBottomSheetBinding

    lateinit var presenter: VoiceDialogPresenter

    private var voiceRecorder: VoiceRecorder? = null
    private var voicePlayer: VoicePlayer? = null

    private var count = 0

    /**
     * Replaced with an empty list each time recording starts or is refreshed.
     */
    private var transcriptionAry: List<String>? = null

    /**
     * Null until onCreate sets ready; getCurrentRecordingStatus falls back to ready while it is
     * null.
     */
    private var currentStatus: VoiceRecordingStatus? = null
    private var duration: Double = 0.0

    init {
        // Window features must be requested before content is set, so this runs in init, ahead of
        // setContentView in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogVoiceBottomSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvCancel.setOnClickListener(this)
        binding.tvSubmit.setOnClickListener(this)
        binding.ivRecordBtn.setOnClickListener(this)
        binding.ivStopRecord.setOnClickListener(this)
        binding.ivRefreshBtn.setOnClickListener(this)
        binding.ivStartAudio.setOnClickListener(this)
        // Submit stays disabled until the presenter calls enableSubmit(true).
        binding.tvSubmit.isEnabled = false

        // Back presses and outside touches cannot close the dialog, so it closes only through its
        // own buttons or dismissDialog.
        this.setCancelable(false)

        // The window is stretched to full width, wraps its content height and sits at the bottom
        // with a rounded background and custom animation.
        val window = window
        if(window != null) {
            window.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.layout_round_top_white))

            val lp = window.attributes

            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.windowAnimations = R.style.QuestionDialogAnimation
            window.attributes = lp
            window.setGravity(Gravity.BOTTOM)
        }

        // The presenter is created after binding exists, because setting the ready status right
        // after writes to binding views.
        presenter = VoiceDialogPresenter(this)
        setCurrentStatus(VoiceRecordingStatus.ready)
    }

    override fun onClick(v: View) {
        /* Add button vibrate */
        Util.addHaptic(v)

        // Each clicked view's id is matched against the bound views' ids, and ids with no match
        // are ignored.
        when(v.id) {
            binding.tvCancel.id -> presenter.onCancel()
            binding.tvSubmit.id -> presenter.onSubmit()
            binding.ivRecordBtn.id -> presenter.onClickRecord()
            binding.ivStopRecord.id -> presenter.onStopRecord()
            binding.ivRefreshBtn.id -> presenter.onRefresh()
            binding.ivStartAudio.id -> presenter.onStartRecordedAudio()
        }
    }

    /* Status */
    override fun setCurrentStatus(status: VoiceRecordingStatus) {
        // The field changes at once, so getCurrentRecordingStatus reports the new status before
        // the posted UI update runs.
        this.currentStatus = status
        Util.runOnMainThread {
            // The secondary color is reset on every change, so only the ready status ends up with
            // baseTextColor.
            binding.tvStatus.setTextColor(getColor(io.lorralor.sdk.common.R.color.base2TextColor, context))
            when(status) {
                VoiceRecordingStatus.ready -> {
                    binding.tvStatus.setText(context.getString(io.lorralor.sdk.common.R.string.common_text_tap_to_audio_record))
                    binding.tvStatus.setTextColor(getColor(io.lorralor.sdk.common.R.color.baseTextColor, context))
                }
                VoiceRecordingStatus.readyCount -> binding.tvStatus.setText(context.getString(io.lorralor.sdk.common.R.string.common_text_ready))
                VoiceRecordingStatus.recording -> binding.tvStatus.setText(context.getString(io.lorralor.sdk.common.R.string.common_text_audio_recording))
                VoiceRecordingStatus.recorded -> binding.tvStatus.setText(context.getString(io.lorralor.sdk.common.R.string.common_text_audio_recorded))
                VoiceRecordingStatus.playing -> binding.tvStatus.setText(context.getString(io.lorralor.sdk.common.R.string.common_text_playing))
                else -> {}
            }
        }
    }

    override fun setEnableStopRecordBtn(condition: Boolean) {
        Util.runOnMainThread {
            binding.ivStopRecord.isEnabled = condition
        }
    }

    override fun setEnabledRefreshRecordBtn(condition: Boolean) {
        Util.runOnMainThread {
            binding.ivRefreshBtn.isEnabled = condition
        }
    }

    override fun showRecordProgressbar() {
        Util.runOnMainThread {
            binding.pbRecord.visibility = View.VISIBLE
        }
    }

    override fun showRefreshBtn() {
        binding.ivRefreshBtn.visibility = View.VISIBLE
    }

    override fun showStopBtn() {
        binding.ivStopRecord.visibility = View.VISIBLE
    }

    override fun hideRecordBtn() {
        binding.ivRecordBtn.visibility = View.GONE
    }

    override fun showRecordSec() {
        binding.tvRecordSec.visibility = View.VISIBLE
    }

    override fun setRecordSecBackground(drawable: Int) {
        Util.runOnMainThread {
            binding.tvRecordSec.background = AppCompatResources.getDrawable(context, drawable)
        }
    }

    override fun setRecordSec(sec: String?) {
        Util.runOnMainThread {
            binding.tvRecordSec.setText(sec)
        }
    }

    /**
     * The transcription list and count are reset before each new recording.
     */
    override fun initAndStartAudioRecorder() {
        transcriptionAry = ArrayList()
        count = 0

        startVoiceRecorder()
    }

    override fun setRecordProgressbar(currentMils: Int) {
        Util.runOnMainThread {
            binding.pbRecord.progress = currentMils
        }
    }

    override fun stopAudioRecorder() {
        stopVoiceRecorder()
    }

    override fun showStartAudioBtn() {
        Util.runOnMainThread {
            binding.ivStartAudio.visibility = View.VISIBLE
        }
    }

    override fun hideStopBtn() {
        Util.runOnMainThread {
            binding.ivStopRecord.visibility = View.GONE
        }
    }

    override fun stopAudioPlayer() {
        voicePlayer?.stop()
        // Clearing the reference means the next initAndStartAudioPlayer builds a fresh player.
        voicePlayer = null
    }

    override fun removeAudioFile() {
        // The path stays the same after deletion, so the next recording writes to the same file.
        if(audioFile != null && audioFile.exists()) audioFile.delete()
    }

    override fun hideRefreshBtn() {
       binding.ivRefreshBtn.visibility = View.GONE
    }

    override fun hideStartAudioBtn() {
        binding.ivStartAudio.visibility = View.GONE
    }

    override fun hideRecordProgressbar() {
        binding.pbRecord.visibility = View.INVISIBLE
    }

    override fun showRecordBtn() {
        binding.ivRecordBtn.visibility = View.VISIBLE
    }

    override fun hideRecordSec() {
        binding.tvRecordSec.visibility = View.GONE
    }

    /**
     * When there is no audio file this is null, and then neither recorder nor player is started.
     */
    override fun getAudioFilePath(): String? = this.audioFile?.absolutePath

    override fun initAndStartAudioPlayer(filePath: String?) {
        // Any playing audio is stopped first, even when the new path is null.
        voicePlayer?.stop()
        if(filePath != null) {
            // The lambda given to VoicePlayer routes its event to presenter.onStopRecord, the same
            // handler the stop button uses.
            voicePlayer = VoicePlayer(filePath) {
                presenter.onStopRecord()
            }
            voicePlayer?.start()
        }
    }

    override fun cancelRecording() {
        // Four nulls signal cancellation to the caller.
        this.callback?.invoke(null, null, null, null)
    }

    override fun dismissDialog() {
        dismiss()
    }

    /**
     * Progress takes the argument while max and secondary progress use the constructor value; with
     * 30000 ms, passing 30000 fills the bar and passing 0 leaves it empty over a full secondary
     * track.
     */
    override fun initRecordProgressbar(recordingTime: Int) {
        binding.pbRecord.progress = recordingTime
        binding.pbRecord.max = this.recordingTime //Max recording time in Milis
        binding.pbRecord.secondaryProgress = this.recordingTime
    }

    /**
     * The path argument is ignored; the value is the duration from the last stopped recorder, or
     * 0.0 if none has stopped yet.
     */
    override fun getDuration(filePath: String?): Double = this.duration

    override fun getMaxRecordingTimeInMilis(): Int = this.recordingTime

    override fun showSubmitProgress() {
        binding.pbSubmit.visibility = View.VISIBLE
    }

    override fun hideSubmitBtn() {
        binding.tvSubmit.visibility = View.INVISIBLE
    }

    /**
     * Only cancel, refresh and playback are disabled; the record and stop buttons keep their
     * state.
     */
    override fun disableAction() {
        binding.tvCancel.isEnabled = false
        binding.ivRefreshBtn.isEnabled = false
        binding.ivStartAudio.isEnabled = false
    }

    override fun audioFileExist(): Boolean = this.audioFile != null && this.audioFile.exists()

    override fun enableSubmit(condition: Boolean) {
        Util.runOnMainThread {
            binding.tvSubmit.isEnabled = condition
        }
    }

    /* Voice record */
    private fun startVoiceRecorder() {
        // A running recorder is stopped before a new one is built, so two recorders never target
        // the same file.
        if(voiceRecorder != null) {
            voiceRecorder?.stop()
        }

        val file = getAudioFilePath()
        if(file != null) {
            voiceRecorder = VoiceRecorder(file, null)
            voiceRecorder?.start()
        }
    }

    private fun stopVoiceRecorder() {
        if(voiceRecorder != null) {
            voiceRecorder?.stop()
            // Duration is read after stop, so it covers the whole recording.
            this.duration = voiceRecorder!!.duration
        }
        // Clearing the reference makes a second stop call skip the block and keep the stored
        // duration.
        voiceRecorder = null
    }

    override fun refreshTranscribe() {
        this.transcriptionAry = ArrayList()
    }

    override fun onRecorded(transcription: String?, filePath:String?, locale: String?, duration: Double?) {
        this.callback?.invoke(transcription, filePath, locale, duration)
    }

    override fun getCurrentRecordingStatus(): VoiceRecordingStatus {
        return this.currentStatus?: VoiceRecordingStatus.ready
    }

    override fun getCurrentQuestionId(): String {
        return this.questionId
    }

    override fun getLocale(): String = this.locale

    override fun getViewContext(): Context {
        return this.context
    }

    private fun getColor(color: Int, context: Context): Int {
        // API 23 and above resolve the color against the theme; older versions use the theme-less
        // overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.resources.getColor(color, context.theme)
        else context.resources.getColor(color)
    }

    /**
     * The presenter reads and sets these states to decide which buttons and texts to show.
     */
    enum class VoiceRecordingStatus {
        ready,
        readyCount,
        recording,
        recorded,
        playing,
    }
}
