/*
 * Base holder for survey cells inflated from item_survey_question. bindQuestion runs the header
 * steps in order (header, video tap, then number and guide) and then empties control_container for
 * the subclass's answer views. answer stores a change with the data manager before calling back.
 * Every view is optional, so a layout that lacks one still binds, and the steps that use it simply
 * skip it.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.custom.widget.MTKAttachedImageView
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmSurveyUtil

/**
 * A survey cell: the question's number, title, attached image and guide text above its answer
 * views. Once the survey checks for invalid answers, an unanswered required cell gets a red border.
 */
open class BaseScrollSurveyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val scrollView: View? = view.findViewById(R.id.scroll_view)
    val mainContainer: MTKRoundCornerLayout? = view.findViewById(R.id.main_container)
    protected val titleView: TextView? = view.findViewById(R.id.tv_question_title)
    protected val controls: LinearLayout? = view.findViewById(R.id.control_container)
    private val numberView: TextView? = view.findViewById(R.id.tv_question_num)
    private val guideView: TextView? = view.findViewById(R.id.tv_question_guide_description)
    private val attachedImage: MTKAttachedImageView? = view.findViewById(R.id.attached_image_view)
    private var attachedVideoURL: String? = null

    fun setHeaderArea(question: KmmSurveyQuestion) {
        // A grid question without its own question shows its first grid row as the header.
        val shown: KmmQuestion? = question.question ?: question.gridQuestions?.firstOrNull()
        HtmlUtil.setHTMLString(titleView, shown?.question)
        // The image is hidden first, so a recycled cell keeps no image when the new question has
        // none.
        attachedImage?.visibility = View.GONE
        shown?.attachedImageURL?.let { attachedImage?.loadImageFrom(it, true) }
        // Kept for setAttachmentInteractions, which must run after this.
        attachedVideoURL = shown?.attachedVideoURL
    }

    /** An attached video opens in the device's player. */
    fun setAttachmentInteractions(context: Context) {
        // With no video URL, no listener is set.
        val url = attachedVideoURL ?: return
        titleView?.setOnClickListener { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    fun setQuestionNumberAndGuideText(context: Context, question: KmmSurveyQuestion) {
        // Shown as "Q" followed by the data manager's number for the question, such as "Q3".
        numberView?.text = "Q${KmmSurveyDataManager.getCurrentQuestionNumber(question)}"
        guideView?.text = KmmSurveyUtil.getGuideDescription(context, question)
        // The border turns red only while the data manager is in invalid-check mode and validation
        // fails. Otherwise it is transparent, which also clears a red border left on a recycled
        // cell.
        val invalid = KmmSurveyDataManager.isInvalidQuestionCheckMode() && !KmmSurveyValidationManager.validateOnSurveyQuestion(question)
        mainContainer?.changeBorderColorTo(if (invalid) Color.RED else Color.TRANSPARENT)
    }

    /** Shows the header of a question and clears the answer views, for a cell that builds its own. */
    protected fun bindQuestion(context: Context, question: KmmSurveyQuestion) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)
        // Runs last, after the header, so subclasses add their answer views into an empty
        // container.
        controls?.removeAllViews()
    }

    /** Stores the question's answers and tells the cell's owner. */
    protected fun answer(question: KmmSurveyQuestion, answers: List<Any>?, callback: ((KmmSurveyQuestion) -> Unit)?) {
        // The answers are set on the question, stored with the data manager, and only then passed
        // to the callback, so the owner sees stored answers; null clears them.
        question.answers = answers
        KmmSurveyDataManager.updateSurveyQuestionWith(question)
        callback?.invoke(question)
    }

    companion object {
        fun inflate(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_survey_question, parent, false)
    }
}
