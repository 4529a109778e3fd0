/*
 * Exercises the survey module's custom widgets inside a real MTKSectionSurveyActivity, so they are
 * inflated from its layouts. Many widget changes are posted to the main looper, so the test idles
 * it after each step before reading views. It covers the confirm button's loading state, the
 * navigation bar's title, progress and close icon, and the survey navigation bar's complete
 * callback. It also covers MTKPopup's confirm block and the attached image's load from the test
 * server and tap to a viewer. Finally it covers the round bullet's size, the expanding text's HTML
 * pre-fill and focus-gated reporting, and Util.takeScreenShot's JPEG output.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.MTKSurveyNavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The survey module's widgets, as its screens inflate them. */
@RunWith(RobolectricTestRunner::class)
class MTKWidgetsTest : SdkTestBase() {
    /**
     * Runs every task queued on the main looper, so posted view updates have landed before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun widgetsShowTheirStatesAndAnswerTaps() {
        // setup() runs the lifecycle through resume, so the layout and its widgets exist.
        val screen = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java).setup().get()

        // The confirm button: its title from the layout, a spinner in its place while loading.
        val confirm = screen.findViewById<MTKConfirmButton>(R.id.btn_confirm)!!
        val inner = confirm.findViewById<Button>(R.id.confirm_button_internal)!!
        // The button is made visible and the looper idled before its title is checked.
        confirm.visibility = View.VISIBLE
        idle()
        assertEquals("Complete", inner.text.toString())
        // While loading, the inner button has no text and is disabled. Hiding the spinner brings
        // back both the title and the enabled state.
        confirm.showLoadingSpinner(); idle()
        assertEquals("", inner.text.toString())
        assertFalse(inner.isEnabled)
        confirm.hideLoadingSpinner(); idle()
        assertEquals("Complete", inner.text.toString())
        assertTrue(inner.isEnabled)

        // The navigation bar: title, progress, and its close icon ends the screen.
        val bar = screen.findViewById<MTKNavigationBarLayout>(R.id.toolbar_layout)!!
        bar.setTitleText("Survey")
        // Setting a progress of 40 also makes the indicator visible.
        bar.setProgressIndicatorProgress(40); idle()
        assertEquals("Survey", bar.toolbar!!.title)
        assertEquals(40, bar.loadingIndicator!!.progress)
        assertEquals(View.VISIBLE, bar.loadingIndicator!!.visibility)

        // The survey's buttons: only next on a section page, and the spinner on complete.
        val buttons = screen.findViewById<MTKSurveyNavigationBar>(R.id.navigation_buttons)!!
        var confirmed = false
        // Four callbacks are given; only the fourth, the complete button's, records a call here.
        buttons.setSurveyButtonCallbacks({}, {}, {}, { confirmed = true })
        buttons.binding.completeButton.performClick()
        assertTrue(confirmed)
        // Clicking complete also shows the spinner container in the button's place.
        assertEquals(View.VISIBLE, buttons.binding.completeLoadingSpinnerContainer.visibility)

        // The pop-up: title, body, and the confirm block on its button.
        var ok = false
        // Each setter returns the popup, so the chain ends in showWithContext on the screen.
        MTKPopup().setTitleText("Title").setBodyText("Body").setConfirmButtonText("Go").setConfirmBlock { ok = true }.showWithContext(screen)
        idle()
        // The popup shows as a platform AlertDialog, which Robolectric records as the latest
        // dialog.
        val popup = org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Go", popup.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(ok)

        // The attached image: loaded from its address, a tap opens it in the viewer.
        val image = MTKAttachedImageView(screen, null)
        // The image comes over HTTP from the test server, so its drawable is set later.
        image.loadImageFrom(server.url() + "/images/40x20.png", true)
        val picture = image.findViewById<ImageView>(R.id.image_view)!!
        EngineHostExample.awaitMain { picture.drawable != null }
        idle()
        picture.performClick()
        // A tap on the loaded picture starts ACTION_VIEW with the same address as its data.
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals(server.url() + "/images/40x20.png", viewer.dataString)

        // The round bullet: square at its size, with its number.
        val bullet = MTKRoundBullet(screen, null)
        // Size 30, an opaque green and the label "7"; the root's width must equal the size.
        bullet.setBullet(30, 0xFF00FF00.toInt(), "7")
        assertEquals("7", bullet.textView.text.toString())
        assertEquals(30, bullet.binding.root.layoutParams.width)

        // The expanding text: HTML pre-fill; only the user's typing (focused) is reported.
        val text = MTKExpandingEditText(screen, null)
        screen.setContentView(text)
        var typed: String? = null
        // The HTML becomes plain text with a bullet: "<p>Pick</p><ul><li>one</li></ul>" reads
        // "Pick\n• one" once trimmed. Setting it does not call the callback.
        text.setupTextEdit("<p>Pick</p><ul><li>one</li></ul>", null) { typed = it }
        assertEquals("Pick\n• one", text.getText().trim())
        assertEquals(null, typed)
        // A click on the base layout gives the edit text focus, and only focused changes are
        // reported.
        text.binding.baseLayout.performClick()
        text.editText.setText("mine")
        assertEquals("mine", typed)

        // A view as a small JPEG.
        val jpeg = Util.takeScreenShot(text.apply { layout(0, 0, 200, 100) })!!
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })

        // The close icon ends the screen.
        (bar.toolbar!!.getChildAt(0) as android.widget.ImageButton).performClick()
        assertTrue(screen.isFinishing)
    }
}
