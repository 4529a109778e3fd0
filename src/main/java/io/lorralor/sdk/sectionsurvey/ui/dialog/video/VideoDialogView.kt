/*
 * Records a video answer in a dialog fragment, using the old Camera API and MediaRecorder.
 * onCreateView builds the layout, puts a SurfaceView preview behind the camera container's other
 * children and opens a camera. record starts the recorder and a 100 ms tick, which drives the
 * progress bar and ends the take at the time limit through stopRecord. stopRecord releases both
 * recorder and camera, so refresh reopens the camera through buildRecorder before another take,
 * while play shows the take in a VideoView on top. The status field gates which actions work, and
 * the path, question id and time limit come from the arguments bundle.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import android.content.Context
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import java.io.File

/** Where the video dialog is: ready, recording, recorded or playing the take back. */
enum class RecordingStatus { ready, recording, recorded, playing }

/**
 * The video recording dialog, known to the survey cells by its tag: the device's camera shows in
 * the dialog, records with the microphone into the given file up to the given time, plays the take
 * back, and hands back (transcription, file, locale, duration), or four nulls on cancel.
 */
@Suppress("DEPRECATION")
class VideoDialogView : DialogFragment(), VideoDialogContract.View, SurfaceHolder.Callback {
    /**
     * Set by whoever shows the dialog; while it is null, results and cancels go nowhere.
     */
    var callback: ((transcription: String?, filePath: String?, locale: String?, duration: Double?) -> Unit)? = null

    private lateinit var root: View
    private lateinit var preview: SurfaceView
    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null
    private var frontCam = false
    /**
     * Only ready lets the camera switch and only recording lets stopRecord act, so the tick and
     * the stop button can both call stopRecord and only the first call counts.
     */
    private var status = RecordingStatus.ready
    private var startedAt = 0L
    /**
     * Length of the last take in seconds, set when the recorder stops: 12,345 ms gives 12.345.
     */
    private var duration = 0.0
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // Milliseconds since the recorder started; at 2,750 the label shows 2s.
            val elapsed = (SystemClock.elapsedRealtime() - startedAt).toInt()
            setRecordProgressbar(elapsed)
            setRecordSec("${elapsed / 1000}s")
            // With a 20,000 ms limit, the first tick that sees 20,000 or more ends the take, and
            // with a limit of 0 the first tick ends it.
            if (elapsed >= (recordingTimeInMilis ?: 0)) stopRecord() else handler.postDelayed(this, 100)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The preview goes in at index 0 so the container's other children draw above it, and it
        // reports its surface to this fragment.
        root = inflater.inflate(R.layout.dialog_video_record, container, false)
        preview = SurfaceView(requireContext()).also { it.holder.addCallback(this) }
        v<FrameLayout>(R.id.fl_camera_container).addView(preview, 0)
        // Cancel reports four nulls before the dialog closes.
        click(R.id.tv_cancel) { cancelRecording(); dismissDialog() }
        click(R.id.tv_submit) { submit() }
        click(R.id.iv_record_btn) { record() }
        click(R.id.iv_stop_record) { stopRecord() }
        click(R.id.iv_start_video) { play() }
        click(R.id.iv_refresh_btn) { refresh() }
        click(R.id.ll_front_cam) { switchCamera(true) }
        click(R.id.ll_rear_cam) { switchCamera(false) }
        enableSubmit(false)
        initRecordProgressbar()
        displayDirectTab(true)
        // The camera opens last, once root is set, because buildRecorder shows and hides the
        // camera progress indicator through it.
        buildRecorder()
        return root
    }

    override fun onDestroyView() {
        // The pending tick is dropped first so it cannot run against a released recorder or views.
        handler.removeCallbacks(tick)
        clearRecorder()
        super.onDestroyView()
    }

    private fun click(id: Int, action: () -> Unit) = v<View>(id).setOnClickListener {
        Util.addHaptic(it)
        action()
    }

    private fun record() {
        hideRecordBtn()
        showStopRecordBtn()
        setEnableStopRecordBtn(true)
        setCamDirectionAlpha(0.3f)
        displayDirectTab(false)
        setRecordSec("0s")
        showRecordSec()
        // The recorder starts before the status and start time are set, so the first tick measures
        // from just after recording began.
        startCameraRecorder(videoFilePath)
        updateCurrentStatus(RecordingStatus.recording)
        startedAt = SystemClock.elapsedRealtime()
        handler.postDelayed(tick, 100)
    }

    private fun play() {
        // Nothing plays unless the file is on disk.
        if (!videoFileExist()) return
        hideStartVideoBtn()
        updateCurrentStatus(RecordingStatus.playing)
        val player = VideoView(requireContext())
        // Added last, the player covers the preview; it removes itself when done and the status
        // returns to recorded.
        v<FrameLayout>(R.id.fl_camera_container).addView(player)
        player.setOnCompletionListener {
            (player.parent as? ViewGroup)?.removeView(player)
            showStartVideoBtn()
            updateCurrentStatus(RecordingStatus.recorded)
        }
        player.setVideoPath(videoFilePath)
        player.start()
    }

    /**
     * Deletes the take, resets the controls and reopens the camera, which stopRecord released.
     */
    private fun refresh() {
        removeVideoFile()
        hideStartVideoBtn()
        v<View>(R.id.iv_refresh_btn).visibility = View.GONE
        hideRecordSec()
        initRecordProgressbar()
        showRecordBtn()
        enableSubmit(false)
        setCamDirectionAlpha(1f)
        displayDirectTab(true)
        updateCurrentStatus(RecordingStatus.ready)
        buildRecorder()
    }

    private fun submit() {
        if (!videoFileExist()) return
        disableAction()
        hideSubmitBtn()
        showSubmitProgress()
        // The transcription is always null here, the locale is the first configured locale as a
        // tag such as en-US, and the duration is the stored one.
        onRecorded(null, videoFilePath, resources.configuration.locales[0].toLanguageTag(), getDuration(videoFilePath))
        dismissDialog()
    }

    private fun switchCamera(front: Boolean) {
        // The switch is ignored outside ready or when that camera is already chosen; otherwise the
        // open camera is released and the other one opened.
        if (status != RecordingStatus.ready || front == frontCam) return
        frontCam = front
        clearRecorder()
        buildRecorder()
    }

    /** Opens the chosen camera and shows it in the dialog. */
    override fun buildRecorder() {
        showCameraProgressbar()
        val info = Camera.CameraInfo()
        val facing = if (frontCam) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        // Picks the first camera facing the chosen way, or camera 0 when none does.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull { Camera.getCameraInfo(it, info); info.facing == facing } ?: 0
        // The preview starts now only if the surface already exists; otherwise surfaceCreated
        // starts it.
        camera = Camera.open(id)?.also { cam ->
            if (preview.holder.surface?.isValid == true) startPreview(cam)
        }
        hideCameraProgressbar()
    }

    private fun startPreview(cam: Camera) {
        cam.setPreviewDisplay(preview.holder)
        cam.startPreview()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.let { startPreview(it) }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Only the preview stops here; the camera stays open until clearRecorder.
        camera?.stopPreview()
    }

    override fun startCameraRecorder(path: String?) {
        val cam = camera ?: return
        // The camera is unlocked so MediaRecorder may use it, and the lock in stopCameraRecorder
        // takes it back.
        cam.unlock()
        recorder = MediaRecorder().apply {
            // The setters follow MediaRecorder's state order: sources, then output format, then
            // encoders, file and preview, then prepare and start.
            setCamera(cam)
            setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            setVideoSource(MediaRecorder.VideoSource.CAMERA)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // Rotates the output by 270 degrees for the front camera and 90 for the rear.
            setOrientationHint(if (frontCam) 270 else 90)
            setOutputFile(path)
            setPreviewDisplay(preview.holder.surface)
            prepare()
            start()
        }
    }

    override fun stopCameraRecorder() {
        val recorder = recorder ?: return
        // The field is cleared before stopping, so a second call returns at once.
        this.recorder = null
        recorder.stop()
        recorder.release()
        camera?.lock()
        duration = (SystemClock.elapsedRealtime() - startedAt) / 1000.0
    }

    /** Ends the take: it can then be played, recorded again or submitted. */
    override fun stopRecord() {
        if (status != RecordingStatus.recording) return
        handler.removeCallbacks(tick)
        stopCameraRecorder()
        // This also releases the camera and ends the preview, and refresh opens the camera again.
        clearRecorder()
        hideStopRecordBtn()
        showStartVideoBtn()
        v<View>(R.id.iv_refresh_btn).visibility = View.VISIBLE
        setEnabledRefreshRecordBtn(true)
        // Submit is offered only when the take reached disk.
        enableSubmit(videoFileExist())
        updateCurrentStatus(RecordingStatus.recorded)
    }

    override fun clearRecorder() {
        // Each step allows nulls, so it can run after stopCameraRecorder, on a camera switch and
        // again in onDestroyView.
        recorder?.release()
        recorder = null
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun cancelRecording() {
        callback?.invoke(null, null, null, null)
    }

    override fun onRecorded(transcription: String?, filePath: String?, locale: String?, duration: Double?) {
        callback?.invoke(transcription, filePath, locale, duration)
    }

    override fun removeVideoFile() {
        videoFilePath?.let { File(it).delete() }
    }

    override fun videoFileExist(): Boolean = videoFilePath?.let { File(it).exists() } == true

    /**
     * Dismisses even after the host has saved its state, where a plain dismiss would throw.
     */
    override fun dismissDialog() = dismissAllowingStateLoss()

    override fun getViewContext(): Context = requireContext()

    override fun getVideoFilePath(): String? = arguments?.getString(ARG_PATH)

    /**
     * A missing limit reads as 0 from the bundle, and the result is null only when there are no
     * arguments.
     */
    override fun getRecordingTimeInMilis(): Int? = arguments?.getInt(ARG_TIME)

    override fun getQuestionId(): String? = arguments?.getString(ARG_QUESTION)

    override fun isFrontCam(): Boolean = frontCam

    /**
     * The path is not read; the length comes from the timer kept while recording.
     */
    override fun getDuration(path: String?): Double = duration

    override fun getCurrentRecordingStatus(): RecordingStatus = status

    override fun updateCurrentStatus(status: RecordingStatus) {
        this.status = status
    }

    override fun initRecordProgressbar() {
        v<ProgressBar>(R.id.pb_record).apply {
            // The bar counts milliseconds, so each tick's elapsed time can be set as progress
            // directly.
            max = recordingTimeInMilis ?: 0
            progress = 0
        }
    }

    override fun setRecordProgressbar(currentTime: Int) {
        v<ProgressBar>(R.id.pb_record).progress = currentTime
    }

    /** Marks the camera that is in use; the choice is open only before a take. */
    override fun displayDirectTab(enabled: Boolean) {
        val front = v<View>(R.id.ll_front_cam)
        val rear = v<View>(R.id.ll_rear_cam)
        front.isEnabled = enabled
        rear.isEnabled = enabled
        // The camera in use gets the primary color and the other tab gets the gray one.
        BackgroundColors.setBG(if (frontCam) front else rear, io.lorralor.sdk.common.R.color.primaryColor, requireContext())
        BackgroundColors.setBG(if (frontCam) rear else front, io.lorralor.sdk.common.R.color.base3GrayColor, requireContext())
    }

    override fun setCamDirectionAlpha(alpha: Float) {
        v<View>(R.id.ll_cam_direction).alpha = alpha
    }

    override fun setRecordSec(text: String?) {
        v<TextView>(R.id.tv_record_sec).text = text
    }

    override fun setRecordSecBackground(colorId: Int) {
        v<View>(R.id.tv_record_sec).background = AppCompatResources.getDrawable(requireContext(), colorId)
    }

    override fun enableSubmit(enabled: Boolean) = enable(R.id.tv_submit, enabled)
    override fun setEnableStopRecordBtn(enabled: Boolean) = enable(R.id.iv_stop_record, enabled)
    override fun setEnabledRefreshRecordBtn(enabled: Boolean) = enable(R.id.iv_refresh_btn, enabled)
    override fun disableAction() {
        enable(R.id.tv_cancel, false)
        enable(R.id.iv_refresh_btn, false)
        enable(R.id.iv_start_video, false)
    }

    override fun showRecordBtn() = show(R.id.iv_record_btn, true)
    override fun hideRecordBtn() = show(R.id.iv_record_btn, false)
    override fun showStopRecordBtn() = show(R.id.iv_stop_record, true)
    override fun hideStopRecordBtn() = show(R.id.iv_stop_record, false)
    override fun showStartVideoBtn() = show(R.id.iv_start_video, true)
    override fun hideStartVideoBtn() = show(R.id.iv_start_video, false)
    override fun showRecordSec() = show(R.id.tv_record_sec, true)
    override fun hideRecordSec() = show(R.id.tv_record_sec, false)
    override fun showCameraProgressbar() = show(R.id.pb_camera, true)
    override fun hideCameraProgressbar() = show(R.id.pb_camera, false)
    override fun showSubmitProgress() = show(R.id.pb_submit, true)
    override fun hideSubmitBtn() {
        // The button is made invisible rather than gone, so it keeps its space in the layout.
        v<View>(R.id.tv_submit).visibility = View.INVISIBLE
    }

    /**
     * Throws when the layout lacks the id.
     */
    private fun <T : View> v(id: Int): T = root.findViewById<T>(id)!!

    private fun enable(id: Int, enabled: Boolean) {
        v<View>(id).isEnabled = enabled
    }

    private fun show(id: Int, shown: Boolean) {
        v<View>(id).visibility = if (shown) View.VISIBLE else View.GONE
    }

    companion object {
        const val TAG = "VideoDialogView"
        private const val ARG_PATH = "path"
        private const val ARG_QUESTION = "questionId"
        private const val ARG_TIME = "recordingTime"

        /**
         * The file path, question id and time limit go into the arguments, where the getters above
         * read them back.
         */
        fun newInstance(questionId: String?, path: String, recordingTimeInMilis: Int) = VideoDialogView().apply {
            arguments = bundleOf(ARG_PATH to path, ARG_QUESTION to questionId, ARG_TIME to recordingTimeInMilis)
        }
    }
}
