/*
 * Handles image, voice and video answers. The image holder draws thumbnails of the picked images
 * and asks the cell's owner, through OnCellListener, to pick more. The voice holder and
 * PermissionResultCallback ask for permissions and then call record with a file in the cache
 * folder or the holder's video folder. record has the owner record into that file, turns the
 * result into a recording object on the main thread, stores it on the question and hands the
 * question back. The holder then rebinds itself and passes the question on.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmLocalRecording
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Images picked from the device; the owner of the cell hands back what it uploaded. */
class ImageUploadViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, listener: OnCellListener?, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        // Only entries whose "thumbnail" value is a Bitmap get an image.
        question.localImages?.forEach { image ->
            (image["thumbnail"] as? Bitmap)?.let { controls?.addView(ImageView(context).apply { setImageBitmap(it) }) }
        }
        controls?.addView(Button(context).apply {
            id = R.id.upload_button
            text = context.getString(io.lorralor.sdk.common.R.string.common_msg_upload_from_device)
            setOnClickListener {
                // With no listener the tap does nothing, and picked images are appended after
                // those already held.
                listener?.onChoosePictureUpload(question, null) { images ->
                    question.localImages = question.localImages.orEmpty() + images
                    // The answer is the objectId of every held image, skipping maps that have
                    // none, and onBind then redraws the thumbnails.
                    answer(question, question.localImages?.mapNotNull { it["objectId"] }, callback)
                    onBind(context, question, listener, callback)
                }
            }
        })
    }

    companion object {
        fun from(parent: ViewGroup) = ImageUploadViewHolder(inflate(parent))
    }
}

/** A voice answer recorded after the microphone is granted; the answer is the recording's path. */
class VoiceViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, listener: OnCellListener?, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        controls?.addView(TextView(context).apply { text = question.localRecording?.url ?: "" })
        controls?.addView(Button(context).apply {
            id = R.id.iv_record_btn_voice
            text = context.getString(io.lorralor.sdk.common.R.string.common_text_tap_to_audio_record)
            setOnClickListener {
                // Recording starts only once the microphone is granted, into a cache file named by
                // the question's objectId with an m4a extension.
                listener?.onRequestPermissions(9985, arrayOf(Manifest.permission.RECORD_AUDIO)) { granted ->
                    if (granted) record(context, question, listener, File(context.cacheDir, "${question.objectId}.m4a")) {
                        // The holder redraws with the updated question before its own callback
                        // gets it.
                        onBind(context, it, listener, callback)
                        callback(it)
                    }
                }
            }
        })
    }

    companion object {
        fun from(parent: ViewGroup) = VoiceViewHolder(inflate(parent))
    }
}

/**
 * Asks the cell's owner to record into file; the recording is uploaded, and the recording object
 * the server answers becomes the question's answer.
 */
internal fun record(context: Context, question: KmmSurveyQuestion, listener: OnCellListener, file: File, callback: (KmmSurveyQuestion) -> Unit) {
    // A null path means nothing was recorded, so the question is left as it was and callback is
    // never called.
    listener.recordMedia(context, null, question.question?.question, null, file, 30000) { transcription, path, _, duration ->
        if (path != null) CoroutineScope(Dispatchers.Main).launch {
            // The extension picks the type: the voice holder's .m4a file is audio and the video
            // file's .mp4 is video.
            val type = if (file.extension == "mp4") "video" else "audio"
            // Any exception or a null result ends the coroutine and leaves the question untouched.
            val recording = runCatching {
                KmmSurveyDataManager.makeRecordingObject(question.objectId, type, path, duration ?: 0.0, "aos", transcription,
                    KmmIdentityManager.getUserCode()) { _, _ -> }
            }.getOrNull() ?: return@launch
            question.localRecording = KmmLocalRecording(path)
            // The answer is the recording object's id, or an empty list when it has none.
            question.answers = listOfNotNull(recording.objectId)
            KmmSurveyDataManager.updateSurveyQuestionWith(question)
            callback(question)
        }
    }
}

/** After the camera and microphone are granted, the video is recorded into the holder's folder. */
class PermissionResultCallback(
    private val holder: VideoViewHolder,
    private val context: Context,
    private val question: KmmSurveyQuestion,
    private val listener: OnCellListener,
    private val callback: (KmmSurveyQuestion) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        // A denial ends here, with nothing recorded.
        if (!granted) return
        // The holder's video folder is used first, and the cache folder when the holder has none.
        val file = File(holder.videoDir ?: context.cacheDir, "${question.objectId}.mp4")
        // The holder keeps the file that is being recorded into.
        holder.videoFile = file
        record(context, question, listener, file) {
            holder.onBind(context, it, listener, callback)
            callback(it)
        }
    }
}
