/*
 * Checks NUIAlertDialog and NUIInputEditView on a started game activity. The alert test loops over
 * all four pairs of the autoSize and light flags and builds and shows a new dialog for each. Each
 * time it checks the background color, the button text sizing and the texts, and that a click runs
 * its action and dismisses the dialog. The other tests cover the focus flag set by
 * hideSoftNavigation, and the input view's clear button, error text, editable switch and bound
 * change listener.
 */
package com.callalin.platform.ui.common

import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.callalin.example.EngineHostExample
import com.callalin.platform.ui.R
import com.callalin.platform.ui.bindingadapter.setInputTextChangeListener
import com.callalin.platform.ui.listener.NUITextViewChangeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NUIAlertDialogTest {
    private val activity = EngineHostExample.startGame().get()

    @Test
    fun eachLayoutShowsTitleMessageAndButtonsThatRunAndDismiss() {
        // Each pair clicks one button: negative when autoSize is true, positive when it is false,
        // so both click paths run twice.
        for ((autoSize, light) in listOf(false to false, false to true, true to false, true to true)) {
            val clicks = mutableListOf<String>()
            val dialog = NUIAlertDialog(activity, autoSize, light).apply {
                setTitle("Update")
                setMessage("A new version is out.")
                setNegativeButton("Later") { clicks += "negative" }
                setPositiveButton("Update now") { clicks += "positive" }
                show()
            }
            val negative = dialog.findViewById<Button>(R.id.alert_btn_negative)!!
            val positive = dialog.findViewById<Button>(R.id.alert_btn_positive)!!
            // The dialog's root is two parents above the title view. The cast throws if its
            // background is not a plain ColorDrawable.
            val root = dialog.findViewById<View>(R.id.alert_dialog_title)!!.parent.parent as View
            // The light flag chooses between the two background colors.
            assertEquals(if (light) 0xFFFFFFFF.toInt() else 0xFF2B2B2B.toInt(), (root.background as ColorDrawable).color)
            // autoSize turns on uniform text sizing for the positive button; without it there is
            // none.
            assertEquals(if (autoSize) TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextView.AUTO_SIZE_TEXT_TYPE_NONE, positive.autoSizeTextType)
            assertEquals("Update", dialog.findViewById<TextView>(R.id.alert_dialog_title)!!.text.toString())
            assertEquals("A new version is out.", dialog.findViewById<TextView>(R.id.alert_text_contents)!!.text.toString())
            assertEquals(View.VISIBLE, negative.visibility)
            assertEquals("Later", negative.text.toString())
            assertEquals("Update now", positive.text.toString())

            (if (autoSize) negative else positive).performClick()
            // Only the clicked button's action ran, and the click also dismissed the dialog.
            assertEquals(listOf(if (autoSize) "negative" else "positive"), clicks)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun hideSoftNavigationKeepsTheWindowFocusableWithoutNavigationBarOrKeys() {
        val dialog = NUIAlertDialog(activity).apply { show() }
        dialog.hideSoftNavigation()
        // keys is true only if the device has both a back key and a home key.
        val keys = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
        val flags = dialog.window!!.attributes.flags
        // FLAG_NOT_FOCUSABLE is set exactly when those keys exist, so a device without them keeps
        // a focusable window.
        assertEquals(keys, flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0)
    }

    @Test
    fun inputEditViewTypesClearsShowsErrorAndTellsTheBoundListener() {
        // The layout is inflated through a wrapper with the dialog theme, as it would be inside a
        // dialog.
        val context = ContextThemeWrapper(activity, R.style.ToyDialogTheme)
        val input = LayoutInflater.from(context).inflate(R.layout.nui_input_edit_view, null) as NUIInputEditView
        val changes = mutableListOf<String>()
        // The binding adapter is called directly, as data binding would call it.
        setInputTextChangeListener(input, NUITextViewChangeListener { changes += it.toString() })
        val clear = input.findViewById<View>(R.id.clear_btn)!!
        assertEquals(View.GONE, clear.visibility)

        input.findViewById<EditText>(R.id.common_edit_text)!!.setText("kart@example.com")
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        assertEquals("", input.getText())
        assertEquals(View.GONE, clear.visibility)
        // The listener saw both texts in order: the typed one, then the empty one after clear.
        assertEquals(listOf("kart@example.com", ""), changes)

        input.setErrorMessage("Enter your email.")
        assertEquals("Enter your email.", input.findViewById<TextView>(R.id.tvMessageArea)!!.text.toString())
        input.setEditable(false)
        // Not editable: the clear button no longer takes clicks but keeps its background.
        assertFalse(clear.isClickable)
        assertNotNull(clear.background)
    }
}
