/*
 * Binds two answer cells on the shared question layout: choice lists shown as radio buttons or
 * check boxes, and rank order, where the tap order is the answer. Both build one
 * MTKMultipleChoiceBox per choice, keyed by its localized text. Each tap recomputes the answer
 * list from the question's current answers and stores it through answer. choiceList gives both
 * cells the same source of choices.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox.Companion.BoxType
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmChoice
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * Full choices come first; failing them, each text of choiceTextArray is wrapped as a KmmChoice,
 * and with neither the list is empty.
 */
internal fun KmmSurveyQuestion.choiceList(): List<KmmChoice> =
    question?.choices ?: question?.choiceTextArray?.map { KmmChoice(it) } ?: emptyList()

/**
 * Radio buttons, or check boxes when the rule takes several answers; the answers are the choices'
 * texts. With hasOther, a last box takes a text of the user's own.
 */
class MultipleChoiceViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        val rule = question.question?.multipleChoiceRule
        val multi = rule?.type == "multiple"
        val boxType = if (multi) BoxType.checkBox else BoxType.radioButton
        val boxes = mutableListOf<MTKMultipleChoiceBox>()
        // A choice without a localized text gets no box and can't be answered.
        question.choiceList().forEach { choice ->
            val text = choice.localizedChoiceText ?: return@forEach
            val box = MTKMultipleChoiceBox(context, null)
            box.setMultipleChoiceBox(choice, boxType, question.answers?.contains(text) == true) { selected ->
                val others = if (multi) question.answers.orEmpty() - text else emptyList()
                // Radio mode unticks every other choice box itself.
                if (!multi) boxes.filter { it !== box }.forEach { it.setMultipleChoiceBox(false) }
                answer(question, if (selected) others + text else others, callback)
            }
            boxes.add(box)
            controls?.addView(box)
        }
        if (rule?.hasOther == true) {
            // The own text is the first answer not found in choiceTextArray, so it is compared
            // with the raw texts, not the localized ones.
            val own = question.answers?.firstOrNull { it !in (question.question?.choiceTextArray ?: emptyList()) } as? String
            val box = MTKMultipleChoiceBox(context, null)
            box.setAsLastTextEntry(context, null, own, null, boxType, null, null) { text ->
                val kept: List<Any> = KmmSurveyDataManager.removeCustomAnswerFromTempAnswers(
                    question.answers?.map { it.toString() }?.toMutableList() ?: mutableListOf(), question).let { if (multi) it else emptyList() }
                // The old custom answer is dropped from the current answers, and radio mode drops
                // every answer. A non-blank own text also unticks every choice box.
                if (!multi && text.isNotBlank()) boxes.forEach { it.setMultipleChoiceBox(false) }
                // A blank own text only removes the old one.
                answer(question, if (text.isBlank()) kept else kept + text, callback)
            }
            controls?.addView(box)
        }
    }

    companion object {
        /**
         * Both cells use the base layout item_survey_question.
         */
        fun from(parent: ViewGroup) = MultipleChoiceViewHolder(inflate(parent))
    }
}

/** The choices are tapped in order: the answers are their texts, first tapped first. */
class RankOrderViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        val boxes = mutableMapOf<String, MTKMultipleChoiceBox>()
        // Rank is the answer's index plus one: answers [B, A] show B as 1 and A as 2. Untapping B
        // leaves [A] and A becomes 1, which is why every box is redrawn.
        fun showRanks() = boxes.forEach { (text, box) ->
            val rank = question.answers?.indexOf(text) ?: -1
            box.setRankChoiceBox(rank >= 0, if (rank >= 0) rank + 1 else null)
            // An unranked box's number is emptied directly through its binding.
            if (rank < 0) box.binding.rankNumber.text = ""
        }
        question.choiceList().forEach { choice ->
            val text = choice.localizedChoiceText ?: return@forEach
            val box = MTKMultipleChoiceBox(context, null)
            val rank = question.answers?.indexOf(text) ?: -1
            box.setRankBox(choice, if (rank >= 0) rank + 1 else null, rank >= 0) { selected ->
                val others = question.answers.orEmpty() - text
                answer(question, if (selected) others + text else others, callback)
                showRanks()
            }
            boxes[text] = box
            controls?.addView(box)
        }
    }

    companion object {
        fun from(parent: ViewGroup) = RankOrderViewHolder(inflate(parent))
    }
}
