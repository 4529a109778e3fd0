/*
 * Binds a video-recording question and shows one of two states. Either a record prompt appears, or
 * a recorded state with a thumbnail, depending on whether the question carries a local recording
 * URL. The record button asks the listener for audio and camera permissions and hands over a
 * PermissionResultCallback that holds this holder, the question, the listener and the callback.
 * Playback of videoFile also goes through the listener. videoFile is shared between the bind and
 * the click handlers, which read it only when clicked. The refresh button removes the file and the
 * answer together.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.Manifest
import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ItemVideoViewHolderBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File

class VideoViewHolder(private val binding: ItemVideoViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

    /**
     * Set from the question's local recording URL during onBind; the play handlers read it at
     * click time.
     */
    var videoFile: File? = null
    var videoDir : File? = null
    var maxRecordingTimeMils = 0
    lateinit var locale : String

    fun onBind(
        context: Context,
        question: KmmSurveyQuestion,
        listener: OnCellListener?,
        callback: (KmmSurveyQuestion) -> Unit
    ) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)

        val recordingRule = question.question?.recordingRule
        // Reset to 30000 ms (30 seconds) on every bind.
        maxRecordingTimeMils = 30000
        locale = "en"

        // If question already answered, set answered view
        question.localRecording?.url?.let {
            binding.llBeforeRecord.visibility = View.GONE
            binding.llRecorded.visibility = View.VISIBLE
            videoFile = File(it)
            // The thumbnail is built synchronously from the file on each bind; if the file cannot
            // be read, a null bitmap simply clears the image.
            val thumb = ThumbnailUtils.createVideoThumbnail(videoFile!!.absolutePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
            binding.ivThumbnail.setImageBitmap(thumb)
        } ?: run {
            binding.llBeforeRecord.visibility = View.VISIBLE
            binding.llRecorded.visibility = View.GONE
        }

        // Set Listeners
        binding.ivRecordBtnVideo.setOnClickListener {
            // The cast requires the context to be MTKSectionSurveyActivity; an already-showing
            // video dialog makes the tap a no-op, so repeated taps cannot open a second one.
            val dialog = (context as MTKSectionSurveyActivity).supportFragmentManager.findFragmentByTag(VideoDialogView.TAG)
            if (dialog != null) return@setOnClickListener
            Util.addHaptic(it)
            listener?.onRequestPermissions(9984, getRecordVideoPermissions(), PermissionResultCallback(this, context, question, listener, callback))
        }

        binding.ivThumbnail.setOnClickListener {
            Util.addHaptic(it)
            // A local copy is taken because videoFile is a mutable property; the existence check
            // skips playback once the file has been deleted.
            val videoFile = videoFile ?: return@setOnClickListener
            if (videoFile.exists()) {
                listener?.playVideo(videoFile)
            }
        }

        binding.ivStartVideo.setOnClickListener {
            Util.addHaptic(it)
            val videoFile = videoFile ?: return@setOnClickListener
            if (videoFile.exists()) {
                listener?.playVideo(videoFile)
            }
        }

        binding.ivRefreshBtn.setOnClickListener {
            Util.addHaptic(it)
            binding.llBeforeRecord.visibility = View.VISIBLE
            binding.llRecorded.visibility = View.GONE
            // The file is deleted but videoFile still points to it, so later play taps fail the
            // exists check and do nothing.
            videoFile?.delete()
            question.localRecording = null
            question.answers = null
            // Clears the stored answer as well, so the data manager agrees with the nulled fields
            // on the question.
            KmmSurveyDataManager.removeAnswer(question)
            callback(question)
        }
    }

    /**
     * Both permissions are requested together because recording covers camera and sound.
     */
    private fun getRecordVideoPermissions(): Array<String> {
        return arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    companion object {
        fun from(parent: ViewGroup) = VideoViewHolder(
            ItemVideoViewHolderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}
