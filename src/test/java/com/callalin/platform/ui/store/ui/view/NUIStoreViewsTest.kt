/*
 * Builds the store's NUIStepper from an attribute set and NUIStoreMultiQuantityPaymentCautionView
 * on the game activity, clicks their buttons, and checks the values and clicks they report. The
 * stepper starts at 2 in the range 1 to 3 with wrapping on, so stepping below 1 lands on 3 and
 * stepping above 3 lands on 1. The caution view's texts are set through its setters and are read
 * from its binding only after the pending bindings have run.
 */
package com.callalin.platform.ui.store.ui.view

import android.view.View
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.example.SdkTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The store's quantity stepper and multi-quantity caution view on the game's activity.
 */
@RunWith(RobolectricTestRunner::class)
class NUIStoreViewsTest : SdkTestBase() {
    @Test
    fun stepperWrapsBothWaysAndCautionViewShowsAndAnswers() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.value, "2").addAttribute(R.attr.minimum, "1").addAttribute(R.attr.maximum, "3")
            .addAttribute(R.attr.wrap, "true").build()
        val stepper = NUIStepper(game.get(), attrs)
        // Finishes the inflation, as a layout holding the stepper does.
        View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(stepper)
        val values = mutableListOf<Int>()
        stepper.valueChangedListener = object : NUIStepper.OnStepperValueChangedListener {
            override fun onStepperValueChanged(stepper: NUIStepper) {
                // value is a Double and is converted to Int for the comparison.
                values += stepper.value.toInt()
            }
        }
        // From 2: down to the minimum, past it to the maximum, past that to the minimum.
        val decrease = stepper.findViewById<View>(R.id.decreaseButton)!!
        decrease.performClick()
        decrease.performClick()
        stepper.findViewById<View>(R.id.increaseButton)!!.performClick()
        assertEquals(listOf(1, 3, 1), values)
        // A value the caller sets shows at once.
        stepper.value = 2.0
        // The value 2.0 is shown without its fraction.
        assertEquals("2", stepper.findViewById<TextView>(R.id.valueText)!!.text.toString())

        val caution = NUIStoreMultiQuantityPaymentCautionView(game.get())
        var clicked: View? = null
        caution.setHeaderDescription("Buy 3 items?")
        caution.setPurchaseButtonText("Buy")
        caution.setOnClickListener(object : NUIClickListener() {
            override fun onSwallowClick(v: View) {
                clicked = v
            }
        })
        // Data binding applies the texts that were set only when pending bindings run, so they are
        // executed before the header is read.
        caution.binding.executePendingBindings()
        assertEquals("Buy 3 items?", caution.binding.headerDescription.text.toString())
        caution.binding.purchaseButton.performClick()
        // The listener gets the purchase button itself as v, so a listener set on the caution view
        // reaches that button.
        assertEquals(caution.binding.purchaseButton, clicked)
    }
}
