/*
 * Checks the dialog base classes on a started game activity without the SDK test base: a bare
 * NUIDialogFragment, a navigation dialog built from a small subclass, and a recycler item holder
 * made through data binding. The navigation test pushes a fragment, presses back while progress
 * shows, then uses the back button and the close button. The order matters, because each step
 * relies on the stack the step before left. Before each assert on what is shown, fragment
 * transactions are run with executePendingTransactions or a main-looper idle.
 */
package com.callalin.platform.ui.base

import android.app.Fragment
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.callalin.example.EngineHostExample
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIDialogFragment
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerItemBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NUINavigationDialogBaseTest {
    /**
     * JUnit makes a new instance for each test, so every test starts its own game activity.
     */
    private val activity = EngineHostExample.startGame().get()

    /**
     * The root fragment is a plain NUIFragment. closes records each close source in order, so the
     * test can check that only the close button reported a close.
     */
    internal class AccountDialog : NUINavigationDialogBase() {
        val closes = mutableListOf<CloseEventSource>()
        override fun onCreateRootFragment(arguments: Bundle?) = NUIFragment()
        override fun willCloseDialog(source: CloseEventSource, fragment: Fragment?) {
            closes += source
        }
    }

    private fun show(dialog: NUIDialogFragment) {
        dialog.showDialog(activity, "dialog")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun dialogFragmentShowsWithTheThemeOfItsArguments() {
        // newInstance puts the theme in the arguments, and dialog.theme must give it back.
        val dialog = NUIDialogFragment.newInstance(R.style.ToyDialogThemeFullScreen)
        show(dialog)
        assertTrue(dialog.dialog.isShowing)
        assertEquals(R.style.ToyDialogThemeFullScreen, dialog.theme)
        // With nothing pushed, a back press dismisses the whole dialog.
        dialog.dialog.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun navigationDialogPushesGoesBackShowsProgressAndCloses() {
        val theme = NUIDialogBase.getToyDefaultTheme(activity)
        // AccountDialog has no factory, so the theme goes into its arguments under KEY_THEME by
        // hand.
        val dialog = AccountDialog().apply { arguments = Bundle().apply { putInt(NUIDialogFragment.KEY_THEME, theme) } }
        show(dialog)
        val root = dialog.childFragmentManager.findFragmentById(R.id.fragmentContainerView) as NUIFragment
        assertSame(dialog, root.navigationController)
        // At the root the back button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dialog.getBackButtonVisibility())

        val next = NUIFragment()
        dialog.navigate(next, true)
        dialog.setNavigationTitle("Sign up")
        dialog.childFragmentManager.executePendingTransactions()
        assertSame(next, dialog.childFragmentManager.findFragmentById(R.id.fragmentContainerView))
        // A pushed fragment also gets the dialog as its progress controller.
        assertSame(dialog, next.progressController)
        assertEquals(View.VISIBLE, dialog.getBackButtonVisibility())
        assertEquals("Sign up", dialog.dialog.findViewById<TextView>(R.id.title)!!.text.toString())

        dialog.showProgress()
        // While progress shows, back is ignored: the pushed fragment stays on top.
        dialog.onBackPressed()
        dialog.childFragmentManager.executePendingTransactions()
        assertSame(next, dialog.childFragmentManager.findFragmentById(R.id.fragmentContainerView))
        dialog.hideProgress()
        assertFalse(dialog.isShowingProgress())

        // Once progress is hidden, the back button pops to the root and hides itself again.
        dialog.dialog.findViewById<View>(R.id.backBtn)!!.performClick()
        dialog.childFragmentManager.executePendingTransactions()
        assertSame(root, dialog.childFragmentManager.findFragmentById(R.id.fragmentContainerView))
        assertEquals(View.INVISIBLE, dialog.getBackButtonVisibility())

        val close = dialog.dialog.findViewById<View>(R.id.closeBtn)!!
        close.performClick() // swallowed: right after the back click
        assertTrue(dialog.isAdded)
        // After a second the guard has passed, so the next close click counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        close.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // One entry only: the swallowed click reported no close.
        assertEquals(listOf(NUINavigationDialogBase.CloseEventSource.CloseButton), dialog.closes)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun simpleRecyclerItemBindsItsLayoutThroughTheMappers() {
        val parent = FrameLayout(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.nui_simple_recycler_item, parent, false)
        // The holder's bind writes the item into its binding's root TextView.
        val item = object : NUISimpleRecyclerItem<String>(view) {
            override fun bind(item: String) {
                (binding.root as TextView).text = item
            }
        }
        item.bind("Season 3")
        assertSame(view, item.binding.root)
        // The holder binds the given view instead of inflating a new one, so DataBindingUtil finds
        // that very binding on it.
        assertSame(item.binding, DataBindingUtil.getBinding<NuiSimpleRecyclerItemBinding>(view))
        assertEquals("Season 3", (view as TextView).text.toString())
        // Bound once: binding the same view again finds no layout tag.
        assertThrows(RuntimeException::class.java) { NuiSimpleRecyclerItemBinding.bind(view) }
        // Inflating through the binding class gives the same root type.
        assertTrue(NuiSimpleRecyclerItemBinding.inflate(LayoutInflater.from(activity), parent, false).root is TextView)
    }
}
