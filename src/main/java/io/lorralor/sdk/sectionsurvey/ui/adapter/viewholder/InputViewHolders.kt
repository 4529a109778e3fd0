/*
 * Binds the answer controls for text, slider, scale, sum and wheel questions in a scrolling
 * survey. Each onBind first lets bindQuestion draw the question, then builds its widgets in code
 * and adds them to controls, seeding each widget from the question's stored answers. Every change
 * the user makes goes through answer as a list of strings, along with the callback given to
 * onBind. from builds each holder on a view that inflate makes from the parent.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/** A text answer. */
class OpenEndViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        val edit = MTKExpandingEditText(context, null).apply { id = R.id.expanding_edit_text }
        controls?.addView(edit)
        // The editor starts with the first answer only when that answer is a String, and each edit
        // is sent as a one-item list.
        edit.setupTextEdit(question.answers?.firstOrNull() as? String, null) { answer(question, listOf(it), callback) }
    }

    companion object {
        fun from(parent: ViewGroup) = OpenEndViewHolder(inflate(parent))
    }
}

/** A value from the rule's min to its max (0 to 10 without one), answered as its text. */
class RangeViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        val min = question.question?.rangeRule?.min ?: 0
        val max = question.question?.rangeRule?.max ?: 10
        val label = TextView(context).apply { text = question.answers?.firstOrNull()?.toString() ?: "" }
        val seekBar = SeekBar(context).apply {
            id = R.id.seek_bar
            // The bar runs from 0 to max minus min, so a rule of 3 to 7 gives five stops, 0 to 4,
            // and stop 2 stands for 5.
            this.max = max - min
            // Under that rule a stored answer "5" gives progress 2, and a missing or non-numeric
            // answer falls back to min, which is progress 0.
            progress = (question.answers?.firstOrNull()?.toString()?.toIntOrNull() ?: min) - min
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Changes made in code are ignored here, so only a drag by the user updates
                    // the label and sends an answer.
                    if (!fromUser) return
                    label.text = (progress + min).toString()
                    answer(question, listOf((progress + min).toString()), callback)
                }

                override fun onStartTrackingTouch(bar: SeekBar) {}

                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
        }
        controls?.addView(label)
        controls?.addView(seekBar)
    }

    companion object {
        fun from(parent: ViewGroup) = RangeViewHolder(inflate(parent))
    }
}

/** One point of a scale (five without a rule's max), answered as its number from 1; labels name the points. */
class LikertViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        val rule = question.question?.rangeRule
        val group = RadioGroup(context).apply { id = R.id.radio_button_container_five }
        (1..(rule?.max ?: 5)).forEach { point ->
            group.addView(RadioButton(context).apply {
                // Point n takes the n-th label, so with a max of 7 and five labels, points 6 and 7
                // show their own numbers.
                text = rule?.labels?.getOrNull(point - 1) ?: point.toString()
                // A button is checked only when the first answer equals that point's number as
                // text.
                isChecked = question.answers?.firstOrNull() == point.toString()
                setOnClickListener { answer(question, listOf(point.toString()), callback) }
            })
        }
        controls?.addView(group)
    }

    companion object {
        fun from(parent: ViewGroup) = LikertViewHolder(inflate(parent))
    }
}

/** A number for each choice, which are to add up to the rule's max; the answers keep the choices' order. */
class ConstantSumViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        val choices = question.choiceList()
        // There is one slot per choice, seeded by position from the stored answers, and a choice
        // with no stored value starts empty.
        val values = MutableList(choices.size) { question.answers?.getOrNull(it)?.toString() ?: "" }
        choices.forEachIndexed { index, choice ->
            controls?.addView(TextView(context).apply { text = choice.localizedChoiceText })
            controls?.addView(EditText(context).apply {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                setText(values[index])
                // Each edit rewrites its own slot and sends a copy of the whole list, so with
                // three choices, typing 40 in the second sends "", "40", "".
                doAfterTextChanged {
                    values[index] = it.toString()
                    answer(question, values.toList(), callback)
                }
            })
        }
    }

    companion object {
        fun from(parent: ViewGroup) = ConstantSumViewHolder(inflate(parent))
    }
}

/** One choice picked on a wheel. */
class WheelViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bindQuestion(context, question)
        // Choices with no text are dropped, so the picker's indexes count only the named choices.
        val texts = question.choiceList().mapNotNull { it.localizedChoiceText }
        // With no named choice the holder shows only the question and no picker.
        if (texts.isEmpty()) return
        controls?.addView(NumberPicker(context).apply {
            id = R.id.ll_wheel
            minValue = 0
            maxValue = texts.size - 1
            displayedValues = texts.toTypedArray()
            // indexOf gives -1 when no text matches the stored answer, so the wheel then rests on
            // the first choice without answering it until it is turned.
            value = texts.indexOf(question.answers?.firstOrNull()).coerceAtLeast(0)
            setOnValueChangedListener { _, _, index -> answer(question, listOf(texts[index]), callback) }
        })
    }

    companion object {
        fun from(parent: ViewGroup) = WheelViewHolder(inflate(parent))
    }
}
