package io.lorralor.sdk.sectionsurvey.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.callalin.example.EngineHostExample
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.RecordingStatus
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** Voice, video and image answers: recorded or picked on the survey screen, uploaded and answered by the server. */
@RunWith(RobolectricTestRunner::class)
class SurveyMediaAnswersTest : SectionSurveyTestBase() {
    private fun oneQuestion(type: String): MTKSectionSurveyActivity {
        server.survey.sections["s1"] = section("s1", null, question("q1", type))
        server.survey.packs["p1"] = "s1"
        val survey = start("survey").get()
        awaitCells(survey, 2)
        return survey
    }

    private fun answers() = KmmSurveyDataManager.dataObjects!!.filterIsInstance<KmmSurveyQuestion>().single().answers

    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun View.tap(id: Int) {
        findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun voiceIsRecordedPlayedRecordedAgainAndSubmittedAsAnUploadedRecording() {
        shadowOf(game.get().application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val survey = oneQuestion("voice")
        cell(survey, 1).itemView.tap(R.id.iv_record_btn_voice)
        val dialog = ShadowDialog.getLatestDialog() as VoiceDialogView
        val file = File(survey.cacheDir, "q1.m4a")
        val sheet = dialog.binding.root

        sheet.tap(R.id.iv_record_btn)
        file.writeBytes(byteArrayOf(1, 2, 3))
        later(1500)
        assertEquals(VoiceDialogView.VoiceRecordingStatus.recording, dialog.currentRecordingStatus)
        assertEquals("1s", dialog.binding.tvRecordSec.text.toString())
        sheet.tap(R.id.iv_stop_record)
        assertTrue(dialog.binding.tvSubmit.isEnabled)

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        sheet.tap(R.id.iv_start_audio)
        assertEquals(VoiceDialogView.VoiceRecordingStatus.playing, dialog.currentRecordingStatus)
        later(1100)
        assertEquals(VoiceDialogView.VoiceRecordingStatus.recorded, dialog.currentRecordingStatus)

        sheet.tap(R.id.iv_refresh_btn)
        assertFalse(file.exists())
        assertFalse(dialog.binding.tvSubmit.isEnabled)
        sheet.tap(R.id.iv_record_btn)
        file.writeBytes(byteArrayOf(4, 5, 6, 7))
        later(2000)
        sheet.tap(R.id.iv_stop_record)
        sheet.tap(R.id.tv_submit)
        EngineHostExample.awaitMain { answers() != null }

        assertFalse(dialog.isShowing)
        assertEquals(listOf("rec1"), answers())
        assertArrayEquals(byteArrayOf(4, 5, 6, 7), server.surveyMedia.files["surveyAnswer/q1.m4a"])
        val recording = server.surveyMedia.objects["rec1"]!!
        assertEquals("q1", recording.getString("questionId"))
        assertEquals("audio", recording.getString("type"))
        assertEquals(2.0, recording.getDouble("duration"), 0.2)
        assertEquals("NO TRANSCRIPTION AVAILABLE", recording.getString("transcription"))

        // Cancelling hands back four nulls.
        var cancelled: List<Any?>? = null
        survey.recordMedia(survey, null, null, null, file, 30000) { a, b, c, d -> cancelled = listOf(a, b, c, d) }
        (ShadowDialog.getLatestDialog() as VoiceDialogView).binding.root.tap(R.id.tv_cancel)
        assertEquals(listOf(null, null, null, null), cancelled)
    }

    @Test
    fun videoAsksForCameraAndMicrophoneRecordsShowsItsThumbnailPlaysAndIsRemovedOnRefresh() {
        val survey = oneQuestion("video")
        val file = File(survey.cacheDir, "q1.mp4")
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48")
        ShadowMediaMetadataRetriever.addFrame(file.absolutePath, -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        val holder = cell(survey, 1)
        holder.itemView.tap(R.id.iv_record_btn_video)
        EngineHostExample.answerPermissionRequest(survey, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        EngineHostExample.awaitMain { survey.supportFragmentManager.findFragmentByTag(VideoDialogView.TAG) != null }
        val dialog = survey.supportFragmentManager.findFragmentByTag(VideoDialogView.TAG) as VideoDialogView
        val view = dialog.requireView()

        view.tap(R.id.iv_record_btn)
        assertEquals(RecordingStatus.recording, dialog.currentRecordingStatus)
        file.writeBytes(byteArrayOf(9, 8, 7))
        later(3000)
        view.tap(R.id.iv_stop_record)
        view.tap(R.id.tv_submit)
        EngineHostExample.awaitMain { answers() != null }

        assertEquals(listOf("rec1"), answers())
        assertEquals("video", server.surveyMedia.objects["rec1"]!!.getString("type"))
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.ll_recorded)!!.visibility)
        assertNotNull(holder.itemView.findViewById<ImageView>(R.id.iv_thumbnail)!!.drawable)

        holder.itemView.tap(R.id.iv_start_video)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        holder.itemView.tap(R.id.iv_refresh_btn)
        assertFalse(file.exists())
        assertNull(answers())
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.ll_before_record)!!.visibility)
    }

    @Test
    fun aPickedImageIsUploadedAndAnsweredWithItsThumbnail() {
        val survey = oneQuestion("imageUpload")
        val picked = File(survey.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val holder = cell(survey, 1)
        holder.itemView.tap(R.id.upload_button)
        val pick = shadowOf(survey).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(survey).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        EngineHostExample.awaitMain { answers() != null }

        assertEquals(listOf("img1"), answers())
        assertArrayEquals(picked.readBytes(), server.surveyMedia.files["surveyAnswer/q1_0.jpg"])
        val image = server.surveyMedia.objects["img1"]!!
        assertEquals("q1", image.getString("questionId"))
        assertEquals(0, image.getInt("sequence"))
        assertEquals(2, image.getJSONArray("size").length())
        val thumbnail = (0 until controls(holder).childCount).map { controls(holder).getChildAt(it) }.filterIsInstance<ImageView>().single()
        assertNotNull(thumbnail.drawable)
    }
}
