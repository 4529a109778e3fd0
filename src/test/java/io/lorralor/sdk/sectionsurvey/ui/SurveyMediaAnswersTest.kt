/*
 * Exercises media answers from start to finish under Robolectric. The media are a voice recording
 * in a dialog, a video recorded in a dialog fragment after a camera and microphone permission
 * request, and an image picked through a get-content intent. Each is uploaded to the fake server,
 * and the question's answer becomes the id the server gives back. Time is moved forward with the
 * main looper's idleFor, so recording lengths and the end of playback are exact rather than waited
 * for. The last two tests call the Util helpers directly. They feed a hand-built JPEG through a
 * content resolver stream supplier and a minimal content provider, and check that every stream and
 * cursor opened is closed.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.callalin.example.EngineHostExample
import io.lorralor.sdk.common.util.Util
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import javax.imageio.ImageIO

/** Voice, video and image answers: recorded or picked on the survey screen, uploaded and answered by the server. */
@RunWith(RobolectricTestRunner::class)
class SurveyMediaAnswersTest : SectionSurveyTestBase() {
    /**
     * The single question sits at position 1, the second of the two cells awaited.
     */
    private fun oneQuestion(type: String): MTKSectionSurveyActivity {
        server.survey.sections["s1"] = section("s1", null, question("q1", type))
        server.survey.packs["p1"] = "s1"
        val survey = start("survey").get()
        awaitCells(survey, 2)
        return survey
    }

    /**
     * single() throws unless exactly one question is loaded, and oneQuestion ensures there is one.
     */
    private fun answers() = KmmSurveyDataManager.dataObjects!!.filterIsInstance<KmmSurveyQuestion>().single().answers

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due in that
     * span.
     */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Runs the main looper's pending tasks after the click, so state posted by the click is
     * visible to the next assertion.
     */
    private fun View.tap(id: Int) {
        findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun voiceIsRecordedPlayedRecordedAgainAndSubmittedAsAnUploadedRecording() {
        // With the permission granted up front, tapping record opens the voice dialog directly.
        shadowOf(game.get().application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val survey = oneQuestion("voice")
        cell(survey, 1).itemView.tap(R.id.iv_record_btn_voice)
        val dialog = ShadowDialog.getLatestDialog() as VoiceDialogView
        // The test writes bytes into this file as the recording's content, and the bytes later
        // found on the server are checked against it.
        val file = File(survey.cacheDir, "q1.m4a")
        val sheet = dialog.binding.root

        sheet.tap(R.id.iv_record_btn)
        file.writeBytes(byteArrayOf(1, 2, 3))
        later(1500)
        assertEquals(VoiceDialogView.VoiceRecordingStatus.recording, dialog.currentRecordingStatus)
        // The counter shows whole seconds elapsed, so 1500 ms reads 1s.
        assertEquals("1s", dialog.binding.tvRecordSec.text.toString())
        sheet.tap(R.id.iv_stop_record)
        assertTrue(dialog.binding.tvSubmit.isEnabled)

        // Gives the file a 1000 ms duration for the shadowed player, so after 1100 ms playback has
        // ended and the state is back to recorded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        sheet.tap(R.id.iv_start_audio)
        assertEquals(VoiceDialogView.VoiceRecordingStatus.playing, dialog.currentRecordingStatus)
        later(1100)
        assertEquals(VoiceDialogView.VoiceRecordingStatus.recorded, dialog.currentRecordingStatus)

        // Refresh deletes the recorded file and disables submit until a new recording is stopped.
        sheet.tap(R.id.iv_refresh_btn)
        assertFalse(file.exists())
        assertFalse(dialog.binding.tvSubmit.isEnabled)
        sheet.tap(R.id.iv_record_btn)
        file.writeBytes(byteArrayOf(4, 5, 6, 7))
        // The second recording runs for 2000 ms, which the server object's duration later shows as
        // about 2.0.
        later(2000)
        sheet.tap(R.id.iv_stop_record)
        sheet.tap(R.id.tv_submit)
        EngineHostExample.awaitMain { answers() != null }

        assertFalse(dialog.isShowing)
        assertEquals(listOf("rec1"), answers())
        // The file is uploaded under surveyAnswer/ and named after the question id, and it carries
        // only the second recording's bytes.
        assertArrayEquals(byteArrayOf(4, 5, 6, 7), server.surveyMedia.files["surveyAnswer/q1.m4a"])
        val recording = server.surveyMedia.objects["rec1"]!!
        assertEquals("q1", recording.getString("questionId"))
        assertEquals("audio", recording.getString("type"))
        assertEquals(2.0, recording.getDouble("duration"), 0.2)
        assertEquals("NO TRANSCRIPTION AVAILABLE", recording.getString("transcription"))

        // Cancelling hands back four nulls.
        var cancelled: List<Any?>? = null
        // Opened straight from the activity rather than from a cell, so no question's answer is
        // affected.
        survey.recordMedia(survey, null, null, null, file, 30000) { a, b, c, d -> cancelled = listOf(a, b, c, d) }
        (ShadowDialog.getLatestDialog() as VoiceDialogView).binding.root.tap(R.id.tv_cancel)
        assertEquals(listOf(null, null, null, null), cancelled)
    }

    @Test
    fun videoAsksForCameraAndMicrophoneRecordsShowsItsThumbnailPlaysAndIsRemovedOnRefresh() {
        val survey = oneQuestion("video")
        val file = File(survey.cacheDir, "q1.mp4")
        // The metadata and frame are registered for the video path before recording, so a 64 by 48
        // thumbnail can be produced once the cell shows the recorded video.
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48")
        ShadowMediaMetadataRetriever.addFrame(file.absolutePath, -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        val holder = cell(survey, 1)
        holder.itemView.tap(R.id.iv_record_btn_video)
        // Both camera and microphone are granted, and only after that does the video dialog
        // fragment appear.
        EngineHostExample.answerPermissionRequest(survey, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        EngineHostExample.awaitMain { survey.supportFragmentManager.findFragmentByTag(VideoDialogView.TAG) != null }
        // The dialog is a fragment, found by its tag through the fragment manager rather than
        // through ShadowDialog.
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
        // Once answered, the cell switches to its recorded layout and shows the thumbnail.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.ll_recorded)!!.visibility)
        assertNotNull(holder.itemView.findViewById<ImageView>(R.id.iv_thumbnail)!!.drawable)

        holder.itemView.tap(R.id.iv_start_video)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Refresh on the cell deletes the file, clears the answer to null and returns the cell to
        // its before-record layout.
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
        // The upload button starts a get-content activity for result, and the result delivered
        // back is a file Uri of the PNG written above.
        val pick = shadowOf(survey).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(survey).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        EngineHostExample.awaitMain { answers() != null }

        assertEquals(listOf("img1"), answers())
        // The picked bytes are uploaded unchanged under q1_0.jpg, and the 0 in the name matches
        // the sequence 0 stored on the image object.
        assertArrayEquals(picked.readBytes(), server.surveyMedia.files["surveyAnswer/q1_0.jpg"])
        val image = server.surveyMedia.objects["img1"]!!
        assertEquals("q1", image.getString("questionId"))
        assertEquals(0, image.getInt("sequence"))
        assertEquals(2, image.getJSONArray("size").length())
        // Exactly one ImageView among the cell's controls, the thumbnail of the picked image.
        val thumbnail = (0 until controls(holder).childCount).map { controls(holder).getChildAt(it) }.filterIsInstance<ImageView>().single()
        assertNotNull(thumbnail.drawable)
    }

    @Test
    fun aPhotoGivesItsExifCaptureDateAndItsStreamsAreClosed() {
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // An EXIF block after the JFIF one, its first directory holding the capture date as a camera writes it.
        val tiff = ByteBuffer.allocate(46).put(byteArrayOf(0x4D, 0x4D, 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x32, 0, 2, 0, 0, 0, 20, 0, 0, 0, 26, 0, 0, 0, 0))
            .put("2024:05:01 10:20:30\u0000".toByteArray()).array()
        // The offset just past the JFIF segment, taken from that segment's length field; the EXIF
        // segment is inserted at this offset.
        val afterJfif = 4 + jpeg[5]
        val photo = jpeg.copyOfRange(0, afterJfif) + byteArrayOf(0xFF.toByte(), 0xE1.toByte(), 0, 54) + "Exif\u0000\u0000".toByteArray() + tiff +
            jpeg.copyOfRange(afterJfif, jpeg.size)
        val uri = Uri.parse("content://media.test/photo")
        val closed = mutableListOf<Boolean>()
        // Each stream the resolver opens takes the next index and is recorded as open until its
        // close runs, so the list shows both how many were opened and whether each was closed.
        shadowOf(game.get().contentResolver).registerInputStreamSupplier(uri) {
            val index = closed.size.also { closed += false }
            object : ByteArrayInputStream(photo) { override fun close() { closed[index] = true } }
        }

        assertEquals("2024:05:01 10:20:30", (Util.getImageBitmapAndData(game.get(), uri)!!["exif"] as Map<*, *>)["date"])
        // getImageBitmapAndData opened the uri twice and closed both streams.
        assertEquals(listOf(true, true), closed)
    }

    /** The media store's path column: a path for picture 7, no row for any other. */
    class MediaPaths : ContentProvider() {
        /**
         * Every cursor handed out is kept so the test can check that each was closed.
         */
        val cursors = mutableListOf<MatrixCursor>()
        override fun onCreate() = true
        /**
         * The cursor's columns are whatever projection the caller asked for, so the single path
         * value lands in the requested column.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
            MatrixCursor(projection).apply { if (uri.lastPathSegment == "7") addRow(arrayOf("/sdcard/DCIM/kart.jpg")) }.also { cursors += it }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Test
    fun aMediaPathIsReadFromItsRowNoneWithoutARowAndTheCursorsAreClosed() {
        // Registered under the authority media.test, which the uris below address.
        val media = Robolectric.setupContentProvider(MediaPaths::class.java, "media.test")
        assertEquals("/sdcard/DCIM/kart.jpg", Util.getMediaPath(game.get(), Uri.parse("content://media.test/images/7")))
        // Picture 8 yields an empty cursor, and the path is null.
        assertNull(Util.getMediaPath(game.get(), Uri.parse("content://media.test/images/8")))
        // Both cursors are closed, the empty one included.
        assertEquals(listOf(true, true), media.cursors.map { it.isClosed })
    }
}
