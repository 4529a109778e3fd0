/*
 * Survey choice row that shows a choice as a checkbox, radio button or rank box, with optional
 * image, or as a free-text "other" entry. Callers set it up through setMultipleChoiceBox,
 * setRankBox or setAsLastTextEntry; each sets boxType before drawing, because the drawing helpers
 * and addButtonObserver branch on it. The field userSelected holds the selection state. The row
 * click, the button listeners and the text watcher all write it, then redraw the border and
 * buttons from it and report it through the caller's callback.
 */
package io.lorralor.sdk.sectionsurvey.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.databinding.ItemMultipleChoiceCellBinding
import io.lorralor.sharedmodule.model.KmmChoice
import io.lorralor.sharedmodule.utils.KmmCommonUtil

/**
 * Implements TextWatcher itself so the "other" text field can feed afterTextChanged.
 */
class MTKMultipleChoiceBox(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), TextWatcher {

    /**
     * Inflated with attachToParent true, so the cell layout becomes this view's child.
     */
    val binding = ItemMultipleChoiceCellBinding.inflate(LayoutInflater.from(context), this, true)
    private val imageLoader: ImageLoader = ImageLoader.get(context)

    /**
     * Selection state as the caller sees it; isSelected returns this instead of View's own
     * selected flag.
     */
    private var userSelected = false
    var boxType: BoxType? = null
    var textString : String? = null
    /**
     * Only setAsLastTextEntry writes this, defaulting to 1 when no rank is given.
     */
    var rankNum : Int = 1
    /**
     * Set by setAsLastTextEntry and invoked with the full text on every edit.
     */
    private var lastTextCallback:((String)->Unit)? = null

    companion object{
        enum class BoxType { radioButton, checkBox, rank }
    }

    // Getter
    override fun isSelected(): Boolean { return userSelected }

    // Setter
    fun setMultipleChoiceBox(choice: KmmChoice?, boxType: BoxType?, userSelected: Boolean, onCheckedChangeListener: ((Boolean)->Unit)?) {
        // A null choice leaves all state and listeners untouched.
        if (choice == null) return
        this.userSelected = userSelected
        this.boxType = boxType
        // boxType is assigned first because setMultipleChoiceBox and addButtonObserver both read
        // it.
        this.setMultipleChoiceBox(userSelected)
        this.setUI(choice)
        this.addButtonObserver(onCheckedChangeListener)
    }

    private fun addButtonObserver(onCheckedChangeListener: ((Boolean)->Unit)?) {
        // A row tap toggles the state and then sets the button's isChecked, which fires the
        // listener below. The userSelected guards there already match, so the callback runs once:
        // false, tap, true, isChecked true, guard sees true, no second invoke.
        binding.root.setOnClickListener {
            userSelected = !userSelected
            Util.addHaptic(it)
            setMultipleChoiceBox(userSelected)
            onCheckedChangeListener?.invoke(userSelected)
        }
        if (boxType == BoxType.checkBox) {
            // Handles taps on the checkbox itself. Each branch only acts when the state differs,
            // so programmatic isChecked writes from setMultipleChoiceBox don't report twice.
            binding.checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked) {
                    if (userSelected == false) {
                        userSelected = true
                        Util.addHaptic(compoundButton)
                        setMultipleChoiceBox(userSelected)
                        onCheckedChangeListener?.invoke(userSelected)
                    }
                } else {
                    if (userSelected == true) {
                        userSelected = false
                        Util.addHaptic(compoundButton)
                        setMultipleChoiceBox(userSelected)
                        onCheckedChangeListener?.invoke(userSelected)
                    }
                }
            }
        } else if (boxType == BoxType.radioButton) {
            // Same guarded pattern for the radio button; the else branch runs when the button is
            // cleared while userSelected is still true.
            binding.radioButton.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked) {
                    if (userSelected == false) {
                        userSelected = true
                        Util.addHaptic(compoundButton)
                        setMultipleChoiceBox(userSelected)
                        onCheckedChangeListener?.invoke(userSelected)
                    }
                } else {
                    if (userSelected == true) {
                        userSelected = false
                        Util.addHaptic(compoundButton)
                        setMultipleChoiceBox(userSelected)
                        onCheckedChangeListener?.invoke(userSelected)
                    }
                }
            }
        }
    }

    /**
     * Forces boxType to rank. On tap, only the border is recoloured; the rank box background and
     * number are left as setRankChoiceBox drew them.
     */
    fun setRankBox(choice: KmmChoice?, rankNum: Int?, userSelected: Boolean, onCheckedChangeListener: ((Boolean)->Unit)?) {
        if (choice == null) return
        this.userSelected = userSelected
        this.boxType = BoxType.rank
        this.setRankChoiceBox(userSelected, rankNum)
        this.setUI(choice)
        binding.root.setOnClickListener {
            this.userSelected = !this.userSelected
            Util.addHaptic(it)
            setBorderColor()
            onCheckedChangeListener?.invoke(this.userSelected)
        }
    }

    // 'Other' input box
    fun setAsLastTextEntry(context: Context, placeholderText: String?, textEntryAnswer: String?, rankNum: Int?, boxType: BoxType, onCheckedChangeListener: ((Boolean)->Unit)?, onFocusChangeListener: ((Boolean, String)->Unit)?, lastTextListener:((String)->Unit)?) {
        // Hides the choice text and image and shows the text field in their place.
        binding.imageAndChoiceContainer.visibility = View.GONE
        binding.lastTextEntry.visibility = View.VISIBLE
        binding.lastTextEntry.isSingleLine = true
        // Returns true for every editor action, so the action is always consumed; only Done drops
        // focus and the keyboard.
        binding.lastTextEntry.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> lastTextEntryFocus(false)
            }
            true
        }
        binding.lastTextEntry.setOnFocusChangeListener { view, isFocus ->
            onFocusChangeListener?.invoke(isFocus, binding.lastTextEntry.text.toString())
        }
        // The watcher is attached before setText below, so a prefilled answer runs
        // afterTextChanged at once. That calls lastTextListener and redraws with whatever boxType
        // the view held before this call's assignment.
        binding.lastTextEntry.addTextChangedListener(this)
        this.lastTextCallback = lastTextListener

        if (placeholderText.isNullOrBlank().not()) binding.lastTextEntry.hint = placeholderText
        else binding.lastTextEntry.hint = context.resources.getString(R.string.common_text_other)

        // A non-blank saved answer marks the entry selected; blank or null leaves it unselected.
        if (textEntryAnswer.isNullOrBlank().not()) {
            this.userSelected = true
            binding.lastTextEntry.setText(textEntryAnswer)
        } else {
            this.userSelected = false
        }
        this.boxType = boxType
        if (boxType == BoxType.rank) {
            // Stores the rank with a default of 1, while setRankChoiceBox gets the raw value and
            // keeps the old number text on null.
            this.rankNum = rankNum ?: 1
            this.setRankChoiceBox(this.userSelected, rankNum)
        } else this.setMultipleChoiceBox(this.userSelected)
        this.setBorderColor()
        // Adds the same toggle and button listeners as ordinary choices, using the boxType just
        // set.
        this.addButtonObserver(onCheckedChangeListener)

        // Drop focus from the text entry once the keyboard is hidden
        MTKKeyboardAppearance.addListener { isKeyboardVisible ->
            if (isKeyboardVisible.not()) lastTextEntryFocus(false)
        }
    }

    /**
     * Does nothing unless the text field is showing. Hiding clears focus and dismisses the
     * keyboard only when the field actually holds focus.
     */
    fun lastTextEntryFocus(focus: Boolean) {
        if (binding.lastTextEntry.visibility == View.VISIBLE) {
            if (focus == true) {
                binding.lastTextEntry.requestFocus()
                val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.lastTextEntry, InputMethodManager.SHOW_IMPLICIT)
            } else {
                if (binding.lastTextEntry.hasFocus()) {
                    binding.lastTextEntry.clearFocus()
                    Util.dismissKeyboardOnInput(context, binding.lastTextEntry)
                }
            }
        }
    }

    /**
     * Clearing the text fires afterTextChanged with an empty string. That sets userSelected to
     * false, sends "" to lastTextListener and unchecks the button for non-rank types.
     */
    fun clearLastTextEntryInput() {
        if (binding.lastTextEntry.visibility == View.VISIBLE) {
            if (binding.lastTextEntry.text.isNullOrBlank().not()) {
                binding.lastTextEntry.setText("")
                lastTextEntryFocus(false)
            }
        }
    }

    /**
     * A null choice text keeps the previous text and content description.
     */
    private fun setUI(choice: KmmChoice) {
        choice.localizedChoiceText?.let {
            textString = it
            binding.choiceText.text = it
            binding.mainContainer.contentDescription = it
        }
        choice.localizedImageUrl?.let { url ->
            binding.choiceImageView.visibility = View.VISIBLE
            binding.circularLoading.show()
            // The Uri is parsed from the same transformed URL that is loaded, so tapping the image
            // opens what was shown.
            val safeUrl = KmmCommonUtil.safeURLForNEXONMedia(url)
            val imageUrl = Uri.parse(safeUrl)
            // Both trailing callbacks hide the spinner, so it stops whichever one the loader
            // calls.
            imageLoader.load(safeUrl, binding.choiceImageView, null, {
                hideLoadingIndicator()
            }, {
                hideLoadingIndicator()
            })
            binding.choiceImageView.setOnClickListener { v ->
                Util.addHaptic(v)
                val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = imageUrl
                ContextCompat.startActivity(context, intent, null)
            }

        } ?: kotlin.run {
            // Without an image URL the image view is removed from layout.
            binding.choiceImageView.visibility = View.GONE
        }
    }

    private fun hideLoadingIndicator() {
        // Posted to the main thread because it is called from image loader callbacks.
        Util.runOnMainThread { binding.circularLoading.hide() }
    }

    /**
     * For rank or null boxType no button is touched; only the state and border change.
     */
    fun setMultipleChoiceBox(userSelected: Boolean) {
        this.userSelected = userSelected
        when (boxType) {
            BoxType.checkBox -> {
                binding.checkbox.visibility = View.VISIBLE
                binding.radioButton.visibility = View.GONE
                binding.checkbox.isChecked = userSelected
            }
            BoxType.radioButton -> {
                binding.radioButton.visibility = View.VISIBLE
                binding.checkbox.visibility = View.GONE
                binding.radioButton.isChecked = userSelected
            }
            else -> {}
        }
        setBorderColor()
    }

    /**
     * Shows the rank box and colours it primary when selected or gray otherwise. A null rankNum
     * keeps the number already shown.
     */
    fun setRankChoiceBox(userSelected: Boolean, rankNum: Int?) {
        this.userSelected = userSelected
        binding.rankBoxLayout.visibility = View.VISIBLE
        setBorderColor()
        // Change BG of the number box
        if (userSelected) binding.rankBoxLayout.changeBGColorTo(context.resources.getColor(R.color.primaryColor))
        else if (!userSelected) binding.rankBoxLayout.changeBGColorTo(context.resources.getColor(R.color.base3GrayColor))

        rankNum?.let {
            binding.rankNumber.text = it.toString()
        }
    }

    /**
     * Selected rows get the primary border; unselected rows get base2TextColor.
     */
    private fun setBorderColor() {
        if (userSelected) binding.mainContainer.changeBorderColorTo(context.resources.getColor(R.color.primaryColor))
        else if (!userSelected) binding.mainContainer.changeBorderColorTo(context.resources.getColor(R.color.base2TextColor))
    }

    override fun afterTextChanged(s: Editable?) {
        // Typing "a" sets userSelected true; deleting back to "" sets it false, so the entry
        // counts as selected exactly while it holds non-blank text.
        textString = s.toString()
        lastTextCallback?.invoke(textString!!)
        userSelected = textString.isNullOrBlank().not()

        // Rank boxes are skipped, so their border and box colour are not redrawn while typing.
        if (boxType != BoxType.rank) this.setMultipleChoiceBox(userSelected)
    }

    /**
     * No-op; only afterTextChanged is used.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
