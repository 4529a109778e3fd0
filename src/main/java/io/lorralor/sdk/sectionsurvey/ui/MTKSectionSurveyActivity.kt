/*
 * Runs a section survey screen: a RecyclerView of answer cells from SectionCellAdapter, paged
 * sideways with a snap helper unless the scroll type is VERTICAL_SCROLL. In that mode the whole
 * section scrolls and a confirm button takes the navigation bar's place. The presenter loads
 * sections and reports back through this view's contract methods, which reset the list, move the
 * page, show or hide loading and finish with a result. position is the one shared page index:
 * showPage sets it, and updateButtons reads it for the navigation bar, the confirm button and the
 * progress. Media, grid, picture and permission requests from the cells are answered here with
 * dialogs, the image picker and permission callbacks.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.adapter.SectionCellAdapter
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmPermissionManger
import io.lorralor.sharedmodule.utils.KmmPermissionManger.handleDeniedPermissions
import io.lorralor.sharedmodule.utils.KmmSurveyUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The section survey: one cell a page (or all in one list with the vertical scroll type), the
 * buttons to move between them, and the submit. Started with the extras the presenter reads; it
 * ends with RESULT_OK and "status" (or "answers" for an interview), or RESULT_CANCELED and "error".
 */
class MTKSectionSurveyActivity : AppCompatActivity(), MTKSectionSurveyContract.View, OnCellListener {
    /**
     * Set as the presenter's view before init and the first load, so any call back from them finds
     * it.
     */
    private val presenter = MTKSectionSurveyPresenter()
    private lateinit var list: RecyclerView
    private lateinit var navigationBar: MTKSurveyNavigationBar
    private lateinit var confirmButton: MTKConfirmButton
    private lateinit var toolbar: MTKNavigationBarLayout
    private lateinit var adapter: SectionCellAdapter
    /**
     * Index of the page shown now. Only showPage moves it, apart from the reset to 0 when a
     * section starts.
     */
    private var position = 0
    /**
     * Permission callbacks by request id; each one is removed when it is called, so it fires once.
     */
    private val permissionCallbacks = mutableMapOf<Int, (Boolean) -> Unit>()
    /**
     * The picture request in flight is kept here because its answer comes back in
     * onActivityResult; a new request replaces both fields.
     */
    private var pictureCallback: ((List<Map<String, Any>>) -> Unit)? = null
    private var pictureQuestion: KmmSurveyQuestion? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mtk_section_survey)
        list = findViewById<RecyclerView>(R.id.rv_cell_list)!!
        navigationBar = findViewById<MTKSurveyNavigationBar>(R.id.navigation_buttons)!!
        confirmButton = findViewById<MTKConfirmButton>(R.id.btn_confirm)!!
        toolbar = findViewById<MTKNavigationBarLayout>(R.id.toolbar_layout)!!
        // Reports IME visibility on every insets pass and hands the insets back untouched.
        ViewCompat.setOnApplyWindowInsetsListener(list) { _, insets ->
            MTKKeyboardAppearance.update(insets.isVisible(WindowInsetsCompat.Type.ime()))
            insets
        }
        presenter.view = this
        presenter.init(intent)
        // Every scroll type except VERTICAL_SCROLL pages sideways.
        val paging = presenter.scrollType != KmmSurveyScrollType.VERTICAL_SCROLL
        // The adapter's change callback only refreshes the buttons and progress, and ignores both
        // of its arguments.
        adapter = SectionCellAdapter(this, paging, this) { _, _ -> updateButtons() }
        list.adapter = adapter
        // A section's cells come in after it loads: the survey starts from the first.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = showPage(0)
        })
        list.layoutManager = LinearLayoutManager(this, if (paging) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
        if (paging) {
            PagerSnapHelper().attachToRecyclerView(list)
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // findFirstCompletelyVisibleItemPosition is -1 while no cell is fully shown.
                    // So position follows only a settled swipe that leaves a whole page in view.
                    val shown = (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && shown >= 0) showPage(shown)
                }
            })
        }
        navigationBar.visibility = if (paging) View.VISIBLE else View.GONE
        // In order: back one page, then two callbacks that both go forward one page, then submit
        // through the presenter. showPage ignores a step past either end, so back on the first
        // page does nothing.
        navigationBar.setSurveyButtonCallbacks({ showPage(position - 1) }, { showPage(position + 1) }, { showPage(position + 1) }, { presenter.onClickConfirm() })
        confirmButton.setOnClickListener { presenter.onClickConfirm() }
        // Loading stays on until hideLoadingIndicator; the section callbacks call it just before
        // initViewAndStartSurvey.
        showLoadingIndicator()
        presenter.getSurveysQuestions(null)
    }

    /** Shows the loaded section from its first cell. */
    override fun initViewAndStartSurvey() {
        position = 0
        toolbar.setTitleText(KmmSurveyDataManager.section?.localizedTitle)
        // Emptying the list first makes the new section's cells come in as an insert, which is the
        // change the observer answers with showPage(0).
        adapter.submitList(null)
        adapter.addDataAndSubmit()
    }

    private fun showPage(index: Int) {
        // An index out of range, which is every index on an empty list, leaves position, scroll
        // and buttons as they are.
        if (index < 0 || index >= adapter.itemCount) return
        position = index
        list.scrollToPosition(index)
        updateButtons()
    }

    private fun updateButtons() {
        // The item is the SurveyItem's data at position, or null when position is past the end, as
        // it is before a section has loaded.
        val item = if (adapter.itemCount > position) (adapter.getItemAtIndex(position) as SectionCellAdapter.SurveyItem).data else null
        navigationBar.setCurrentDataObject(presenter.packType, item)
        navigationBar.setLoadingSpinner(false)
        // The confirm button shows only in vertical-scroll mode, where the navigation bar is gone,
        // and only when the data manager allows it.
        confirmButton.visibility = if (navigationBar.visibility == View.GONE && KmmSurveyDataManager.canShowConfirmButtonOnScrollSurvey()) View.VISIBLE else View.GONE
        if (KmmSurveyDataManager.getAllQuestionCount() > 0) {
            // Integer percent of pages reached: with 5 cells and position 1 it is 100*2/5 = 40,
            // and on the last page it is 100. coerceAtLeast(1) keeps an empty list from dividing
            // by zero.
            toolbar.setProgressIndicatorProgress(100 * (position + 1) / adapter.itemCount.coerceAtLeast(1))
        }
    }

    override fun showLoadingIndicator() {
        toolbar.showLoadingOnNavigationBar()
        confirmButton.showLoadingSpinner()
    }

    override fun hideLoadingIndicator() {
        toolbar.hideLoadingOnNavigationBar()
        confirmButton.hideLoadingSpinner()
    }

    /** The position is the question's index among the data objects; the section's header comes first. */
    override fun scrollToPosition(position: Int) {
        adapter.notifyDataSetChanged()
        // Every cell is rebound first, so each one re-reads its state, such as the invalid-answer
        // border. With a section header, question index 2 becomes page 3.
        showPage(position + if (KmmSurveyUtil.hasSectionInfo()) 1 else 0)
    }

    override fun finishInterviewQuestion(results: List<*>) {
        // Each result is sent as its toString, so a null entry becomes the text "null".
        setResult(RESULT_OK, Intent().putStringArrayListExtra("answers", ArrayList(results.map { it.toString() })))
        finish()
    }

    override fun finishSurveyWithError(error: Throwable) {
        // A Throwable without a message gives a null "error" extra.
        setResult(RESULT_CANCELED, Intent().putExtra("error", error.message))
        finish()
    }

    override fun finishSectionSurveys(status: String) {
        setResult(RESULT_OK, Intent().putExtra("status", status))
        finish()
    }

    override fun getContext(): Context = this

    /** A video (.mp4) is recorded in the video dialog, anything else in the voice dialog; the question's id names the file. */
    override fun recordMedia(context: Context, mediaUri: String?, title: String?, subtitle: String?, path: File, recordingTime: Int,
                             listener: Function4<String?, String?, String?, Double?, Unit>) {
        // The extension is compared exactly, so only a lowercase "mp4" opens the video dialog.
        if (path.extension == "mp4") {
            VideoDialogView.newInstance(path.nameWithoutExtension, path.absolutePath, recordingTime).also {
                // Both dialogs hand the listener transcription, file, locale and duration, in that
                // order.
                it.callback = { transcription, file, locale, duration -> listener(transcription, file, locale, duration) }
            }.show(supportFragmentManager, VideoDialogView.TAG)
        } else {
            // The voice dialog gets the path itself and the identity manager's locale.
            VoiceDialogView(this, path.nameWithoutExtension, KmmIdentityManager.nexon_toy_locale, path, recordingTime) { transcription, file, locale, duration ->
                listener(transcription, file, locale, duration)
            }.show()
        }
    }

    /** One answer a grid row, picked in a dialog; the cell shows them once it is done. */
    override fun startGridAnswers(question: KmmSurveyQuestion, requestId: Int) {
        // A copy: the radio taps change it, and the question gets it only when OK is pressed, so a
        // dismissed dialog leaves the answers as they were.
        val answers = question.gridAnswers.orEmpty().toMutableMap()
        val rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // A row without objectId gets no views, because its answer could not be keyed.
        question.gridQuestions?.forEach { row ->
            val rowId = row.objectId ?: return@forEach
            rows.addView(TextView(this).apply { text = row.question })
            rows.addView(RadioGroup(this).apply {
                orientation = RadioGroup.HORIZONTAL
                (row.choiceTextArray ?: emptyList()).forEach { choice ->
                    addView(RadioButton(context).apply {
                        text = choice
                        // Pre-checks the row's first stored answer.
                        isChecked = answers[rowId]?.firstOrNull() == choice
                        // A tap replaces the row's answer with a one-item list holding that
                        // choice.
                        setOnClickListener { answers[rowId] = listOf(choice) }
                    })
                }
            })
        }
        AlertDialog.Builder(this).setView(rows).setPositiveButton(getString(R.string.common_text_ok)) { _, _ ->
            question.gridAnswers = answers
            // On OK the answers are stored with the data manager, the cell at requestId, used as
            // its adapter position, is redrawn, and the buttons are refreshed.
            KmmSurveyDataManager.updateSurveyQuestionWith(question)
            adapter.notifyItemChanged(requestId)
            updateButtons()
        }.show()
    }

    override fun playVideo(videoFile: File) {
        // The video starts as soon as the dialog shows; OK only closes the dialog.
        val player = VideoView(this).apply { setVideoPath(videoFile.absolutePath) }
        AlertDialog.Builder(this).setView(player).setPositiveButton(getString(R.string.common_text_ok), null).show()
        player.start()
    }

    /** The picked image is uploaded; the cell gets the image object's id, the image's address and its thumbnail. */
    override fun onChoosePictureUpload(question: KmmSurveyQuestion, mediaPath: String?, onResult: Function1<List<Map<String, Any>>, Unit>) {
        pictureQuestion = question
        pictureCallback = onResult
        // Any image type can be picked; the result comes back in onActivityResult under
        // PICK_IMAGE.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
    }

    private fun uploadPicture(uri: Uri) {
        // With no pending question, or when getImageBitmapAndData returns null, nothing is
        // uploaded or reported.
        val question = pictureQuestion ?: return
        val image = Util.getImageBitmapAndData(this, uri) ?: return
        val bitmap = image["bitmap"] as Bitmap
        // Named by the question's id and its count of local images, so a question with two local
        // images writes "<id>_2.jpg", whatever type was picked.
        val file = File(cacheDir, "${question.objectId}_${question.localImages?.size ?: 0}.jpg")
        // The picked bytes are copied as they are; if the stream can't be opened, the upload
        // doesn't start.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        @Suppress("UNCHECKED_CAST")
        CoroutineScope(Dispatchers.Main).launch {
            // Any thrown failure turns into null, and the launch returns without calling back, so
            // the cell hears nothing of a failed upload.
            val upload = runCatching {
                // The type falls back to image/jpeg and the size comes from the decoded bitmap.
                // The image's index is the count of local images, the progress callback is
                // ignored, and a missing user code is sent as empty.
                KmmSurveyDataManager.makeUserUploadImage(question.objectId, contentResolver.getType(uri) ?: "image/jpeg", file.absolutePath,
                    listOf(bitmap.width, bitmap.height), image["exif"] as Map<String, String>, question.localImages?.size ?: 0,
                    KmmIdentityManager.getUserCode() ?: "") { _, _ -> }
            }.getOrNull()
            val objectId = upload?.objectId ?: return@launch
            // One map for the one image, with a 160 by 160 center-cropped thumbnail.
            pictureCallback?.invoke(listOf(mapOf("objectId" to objectId, "uri" to uri.toString(),
                "thumbnail" to ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE))))
        }
    }

    override fun onRequestPermissions(requestId: Int, permissions: Array<String>, onGrantedAll: Function1<Boolean, Unit>) {
        // Stored before asking, so the result handler can find it by request id. When
        // getPermissions returns true, it is taken out again and called with true at once.
        permissionCallbacks[requestId] = onGrantedAll
        if (KmmPermissionManger.getPermissions(this, permissions, requestId)) permissionCallbacks.remove(requestId)?.invoke(true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Removing the callback means each request code is answered once; an unknown code passes
        // null.
        handleDeniedPermissions(permissions, grantResults, permissionCallbacks.remove(requestCode))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled or empty pick does nothing, so the cell's picture callback is not called.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) uploadPicture(uri)
    }

    override fun onDestroy() {
        // MTKKeyboardAppearance is a process-wide object, so its listeners are cleared together
        // with the screen that fed it.
        MTKKeyboardAppearance.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Request code that picks out the image picker's result in onActivityResult.
         */
        private const val PICK_IMAGE = 9986
        /**
         * Side length, in pixels, of the square thumbnail given to the cell.
         */
        private const val THUMBNAIL_SIZE = 160
    }
}
