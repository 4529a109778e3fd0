/*
 * Shows a three-option smiley scale inside the scrolling survey and records which one is tapped.
 * onBind sets up the shared header, then rebuilds the row from scratch with one equal-width cell
 * per drawable. Each cell holds a background view tagged "bg" and a centred icon on top of it. The
 * stored one-based answer marks the matching background as selected. A tap moves the selection
 * through updateSmilies, writes the new answer onto the question, pushes it to
 * KmmSurveyDataManager and calls the callback.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ItemSmileyViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class SmileyViewHolder(private val binding: ItemSmileyViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

    @SuppressLint("UseCompatLoadingForDrawables")
    fun onBind(
        context: Context,
        question: KmmSurveyQuestion,
        callback: (KmmSurveyQuestion) -> Unit
    ) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)

        // Without question content, no smiley cells are built for this bind.
        if (question.question == null) {return}
        val rangeRule = question.question?.rangeRule
        // The answer is stored as a one-based number in a string, so "2" selects the middle smiley
        // at index 1; a non-numeric string makes toInt throw.
        val selectedAnswer = (question.answers?.get(0) as? String)?.toInt()
        val smileys = listOf(R.drawable.ic_smiley_1_icon, R.drawable.ic_smiley_3_icon, R.drawable.ic_smiley_5_icon)

        with(Util) { binding.smileyContainer.setDivider(false, 0) }
        // The holder is recycled across binds, so the old cells are cleared here; otherwise each
        // bind would append three more cells.
        binding.smileyContainer.removeAllViews()
        smileys.forEachIndexed { index, smileyResId ->
            val smileyContainer = RelativeLayout(context, null)
            // A zero width with weight 1/3 makes the three cells split the row width equally.
            val smileyLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply { weight = 1f / smileys.size; setMargins(0, 4, 0, 4) }
            smileyContainer.layoutParams = smileyLayoutParams
            smileyContainer.tag = index

            // 1) CreateBackground
            val smileyBackground = View(context)
            smileyBackground.background = context.getDrawable(io.lorralor.sdk.sectionsurvey.R.drawable.smiley_icon_bg)
            // The 54dp background sits behind a 44dp icon, with both centred, so 5dp of the
            // background shows around the icon on each side.
            val backgroundLayoutParams = RelativeLayout.LayoutParams(Util.convertDpToPixel(context, 54f).toInt(), Util.convertDpToPixel(context, 54f).toInt())
            backgroundLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            smileyBackground.layoutParams = backgroundLayoutParams
            // The background is added first so that it becomes child 0, which is where
            // updateSmilies looks for it, and so that it draws beneath the icon.
            smileyContainer.addView(smileyBackground)
            smileyBackground.tag = "bg"

            // For example, a stored answer of 3 matches index 2, the last smiley.
            if (selectedAnswer != null && selectedAnswer == (index + 1)) {
                smileyBackground.isSelected = true
            }

            // 2) Create Smiley Image
            val smileyImage = ImageView(context)
            smileyImage.setImageResource(smileyResId)
            val imageLayoutParams = RelativeLayout.LayoutParams(Util.convertDpToPixel(context, 44f).toInt(), Util.convertDpToPixel(context, 44f).toInt())
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            imageLayoutParams.setMargins(0, 0, 1, 0)
            smileyImage.layoutParams = imageLayoutParams
            smileyContainer.addView(smileyImage)

            // 3) Add Container to Main Smiley Layout
            binding.smileyContainer.addView(smileyContainer)

            smileyContainer.setOnClickListener {
                Util.addHaptic(it)
                updateSmilies(index)
                // The answer is written back as a one-based string, the same format the read above
                // expects.
                question.answers = listOf((index + 1).toString())
                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                callback(question)
            }
        }
    }

    /**
     * Walks every cell and marks only the one at selectedIndex as selected, clearing all others so
     * that a single selection remains.
     */
    private fun updateSmilies(selectedIndex: Int) {
        (0 until binding.smileyContainer.childCount).forEach { i ->
            val child = binding.smileyContainer.getChildAt(i) as? RelativeLayout
            val smileyBackground = child?.getChildAt(0)
            if (smileyBackground != null && smileyBackground.tag == "bg") {
                smileyBackground.isSelected = i == selectedIndex
            }
        }
    }

    companion object {
        /**
         * Inflates without attaching to the parent, because the RecyclerView attaches the holder's
         * view itself.
         */
        fun from(parent: ViewGroup) = SmileyViewHolder(
            ItemSmileyViewHolderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}
