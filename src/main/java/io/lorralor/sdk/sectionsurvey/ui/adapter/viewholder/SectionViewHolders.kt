/*
 * Binds the rows that are not plain answer controls: a section header, a section asset, an info
 * text and a grid summary. Header and asset clear controls themselves and fill titleView with
 * HTML, while info and grid go through bindQuestion. The grid row lists each grid question with
 * its first answer and leaves the answering to the cell's owner.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.lorralor.sdk.common.custom.widget.MTKAttachedImageView
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection

/** The section's title and description, above its questions. */
class SectionHeaderViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, section: KmmSurveySection) {
        // Old views are removed first, since a recycled holder may still hold another section's
        // description.
        controls?.removeAllViews()
        HtmlUtil.setHTMLString(titleView, section.localizedTitle)
        controls?.addView(TextView(context).also { HtmlUtil.setHTMLString(it, section.localizedDesc) })
    }

    companion object {
        fun from(parent: ViewGroup) = SectionHeaderViewHolder(inflate(parent))
    }
}

/** A text or an image of the section. */
class AssetViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, asset: KmmSectionAsset) {
        controls?.removeAllViews()
        HtmlUtil.setHTMLString(titleView, asset.text)
        // Only an asset with a url gets an image, so a text-only asset leaves controls empty.
        asset.url?.let { url ->
            controls?.addView(MTKAttachedImageView(context, null).also { it.loadImageFrom(url, true) })
        }
    }

    companion object {
        fun from(parent: ViewGroup) = AssetViewHolder(inflate(parent))
    }
}

/** A text between the questions; it takes no answer. */
class InfoViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion) {
        bindQuestion(context, question)
    }

    companion object {
        fun from(parent: ViewGroup) = InfoViewHolder(inflate(parent))
    }
}

/** The rows of a grid with their answers; the owner of the cell takes the answers. */
class GridViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, listener: OnCellListener?, question: KmmSurveyQuestion, position: Int) {
        bindQuestion(context, question)
        question.gridQuestions?.forEach { row ->
            val answer = question.gridAnswers?.get(row.objectId)?.firstOrNull()
            // Rows are matched to answers by their objectId. A row with no answer shows its
            // question alone, and one with an answer shows, for example, "Taste: Good".
            controls?.addView(TextView(context).apply { text = if (answer == null) row.question else "${row.question}: $answer" })
        }
        controls?.addView(Button(context).apply {
            id = io.lorralor.sdk.sectionsurvey.R.id.btn_open_grid_answer
            text = context.getString(io.lorralor.sdk.common.R.string.common_text_select_one_answer)
            // The position is read when the button is tapped, so it follows the holder's current
            // place in the adapter rather than the place it had when bound.
            setOnClickListener { listener?.startGridAnswers(question, bindingAdapterPosition) }
        })
    }

    companion object {
        fun from(parent: ViewGroup) = GridViewHolder(inflate(parent))
    }
}
