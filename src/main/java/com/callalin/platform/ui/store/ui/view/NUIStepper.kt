package com.callalin.platform.ui.store.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUILinearLayout

/**
 * NUIStepper is a standard control for incrementing or decrementing a value.
 *
 * [value] : The current value of the stepper.
 * [minimumValue] : The minimum value of the stepper. It does not need to be a multiple of the step value.
 * The default is 0.
 * [maximumValue] : The maximum value of the stepper. It does not need to be a multiple of the step value.
 * The default is 100.
 * [stepValue] : The increment or decrement amount represented by the stepper. The default is 1.
 * [wraps] : A Boolean value indicating whether the stepper wraps from the maximum value to the minimum
 * value when incrementing, or from the minimum value down to the maximum when decrementing. The default is false.
 * [autorepeat] : Autorepeat flag; it is stored but not read by this view. The default is false.
 * [continuous] : Continuous-reporting flag; it is stored but not read by this view. The default is false.
 */
class NUIStepper : NUILinearLayout {
    enum class ValueType {
        IntegerValue, FloatValue
    }

    var value: Double = 0.0
        set(value) {
            // The listener fires only when the stored number actually changes, but a redraw is
            // requested every time.
            val changed: Boolean = field != value
            field = value
            invalidate()
            requestLayout()
            if (changed) {
                // A value set from outside is kept in the range and shown, with the buttons set
                // for it; the set that updateValue makes in turn changes nothing.
                updateValue(0.0F)
                updateValueText()
                valueChangedListener?.onStepperValueChanged(this)
            }
        }
    var maximumValue: Double = 100.0
        set(value) {
            field = value
            // Re-clamps the current value against the new bound. This does nothing while the view
            // is disabled or before initView has found the buttons.
            updateValue(0.0F)
            invalidate()
            requestLayout()
        }
    private var stepValue: Double = 1.0
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }

    private var minimumValue: Double = 0.0
        set(value) {
            field = value
            updateValue(0.0F)
            invalidate()
            requestLayout()
        }

    private var wraps: Boolean = false
        set(value) {
            field = value
            updateValue(0.0F)
            invalidate()
            requestLayout()
        }

    private var autorepeat: Boolean = false
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }
    private var continuous: Boolean = false
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }
    private var visibilityValue: Boolean = true
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }
    private var valueType: ValueType = ValueType.IntegerValue
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }
    /**
     * Defaults to false, so a stepper built without an attribute set is disabled by initView. The
     * XML default is true.
     */
    var isViewEnabled: Boolean = false

    /**
     * Nullable, and updateValueText skips it when the layout has no valueText.
     */
    private var textView: TextView? = null
    private lateinit var decreaseButton: ImageButton
    private lateinit var increaseButton: ImageButton

    private val onClickListener = OnClickListener { view ->
        when (view.id) {
            R.id.decreaseButton -> {
                updateValue(-1.0F)
            }
            R.id.increaseButton -> {
                updateValue(1.0F)
            }
        }
    }

    constructor(context: Context) : super(context) {
        setAttribute(context, null)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        setAttribute(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        setAttribute(context, attrs)
    }

    private fun setAttribute(context: Context, set: AttributeSet?) {
        if (set != null) {
            val attr: TypedArray = context.obtainStyledAttributes(
                set,
                R.styleable.NUIStepper,
                0,
                0)
            try {
                // These setters run in this order, but their clamping calls have no effect here
                // because the buttons are not initialized yet. Clamping first happens in initView.
                value = attr.getFloat(R.styleable.NUIStepper_value, 0.0F).toDouble()
                minimumValue = attr.getFloat(R.styleable.NUIStepper_minimum, 0.0F).toDouble()
                maximumValue = attr.getFloat(R.styleable.NUIStepper_maximum, 100.0F).toDouble()
                stepValue = attr.getFloat(R.styleable.NUIStepper_step, 1.0F).toDouble()
                wraps = attr.getBoolean(R.styleable.NUIStepper_wrap, false)
                visibilityValue = attr.getBoolean(R.styleable.NUIStepper_visibility_value, true)
                valueType = ValueType.values()[attr.getInt(R.styleable.NUIStepper_value_type, ValueType.IntegerValue.ordinal)]
                isViewEnabled = attr.getBoolean(R.styleable.NUIStepper_android_enabled, true)
            } finally {
                // Recycled in finally, so the array is released even if reading an attribute
                // throws.
                attr.recycle()
            }
        }

        createView(context)
    }

    private fun createView(context: Context) {
        // The layout is chosen once, here. Later changes to the range or type never re-inflate it.
        // The value-showing layout is used only for visible integer values with the range inside
        // ±99999.
        inflate(
            context,
            if (visibilityValue && valueType == ValueType.IntegerValue && minimumValue >= -99999.0 && maximumValue <= 99999.0) R.layout.nui_stepper_visiblie_value else R.layout.nui_stepper,
            this
        )
    }

    override fun initView() {
        textView = findViewById(R.id.valueText)
        decreaseButton = findViewById(R.id.decreaseButton)!!
        decreaseButton.setOnClickListener(onClickListener)
        increaseButton = findViewById(R.id.increaseButton)!!
        increaseButton.setOnClickListener(onClickListener)
        // setEnabled turns both buttons back on, so updateValue must run after it to disable the
        // one sitting at a bound.
        setEnabled(isViewEnabled)
        updateValue(0.0F)
    }

    private fun updateValue(addValue: Float) {
        if (isEnabled) {
            if (this::decreaseButton.isInitialized && this::increaseButton.isInitialized) {
                // addValue is -1, 0 or 1, and 0 only re-clamps. For example, with value 1, step 1
                // and minimum 0, a decrease gives 0, reaches the minimum, and disables the
                // decrease button when wraps is false.
                var newValue: Double = value + (stepValue * addValue)
                // Both buttons are re-enabled first, so one disabled at a bound comes back once
                // the value moves away.
                decreaseButton.isEnabled = true
                increaseButton.isEnabled = true

                // Reaching a bound exactly disables its button; only passing it wraps.
                if (newValue <= this.minimumValue) {
                    if (wraps) {
                        if (newValue < this.minimumValue) newValue = maximumValue
                    } else {
                        decreaseButton.isEnabled = false
                        newValue = this.minimumValue
                    }
                } else if (newValue >= this.maximumValue) {
                    if (wraps) {
                        if (newValue > this.maximumValue) newValue = this.minimumValue
                    } else {
                        increaseButton.isEnabled = false
                        newValue = this.maximumValue
                    }
                }
                value = newValue
                updateValueText()
            }
        }
    }

    private fun updateValueText() {
        if (valueType == ValueType.IntegerValue) {
            // toInt truncates toward zero, so 2.7 shows "2" and -2.7 shows "-2".
            textView?.text = value.toInt().toString()
        } else {
            textView?.text = value.toString()
        }
    }

    /**
     * Sets the enabled state of this view. The interpretation of the enabled  state varies by subclass.
     *
     * @param enabled True if this view is enabled, false otherwise.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val layout = findViewById<LinearLayout>(R.id.stepper_layout)
        layout?.isEnabled = enabled
        textView?.isEnabled = enabled
        // These are lateinit, so calling this before initView has assigned them throws
        // UninitializedPropertyAccessException.
        decreaseButton.isEnabled = enabled
        increaseButton.isEnabled = enabled
    }

    // Binding Adapter
    interface OnStepperValueChangedListener {
        fun onStepperValueChanged(stepper: NUIStepper)
    }

    var valueChangedListener: OnStepperValueChangedListener? = null

    companion object {
        /**
         * Lets data binding layouts set the listener through the onStepperValueChanged attribute.
         */
        @JvmStatic
        @BindingAdapter("onStepperValueChanged")
        fun setStepperValueChangedListener(view: NUIStepper, listener: OnStepperValueChangedListener) {
            view.valueChangedListener = listener
        }
    }
}
