/*
 * A base for bindings without variables. Every data-binding hook is a no-op, and subclasses only
 * look up views by id.
 */
package io.lorralor.sdk.common.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** The survey module's bindings have no variables: their views are set by the code that uses them. */
abstract class LayoutBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    init {
        // The tag is cleared first, and then setRootTag stores this binding on the root view, so
        // DataBindingUtil can find the binding from the view.
        root.tag = null
        setRootTag(root)
    }

    /**
     * The !! makes a missing id throw NullPointerException rather than return null.
     */
    protected fun <T : View> view(id: Int): T = root.findViewById<T>(id)!!

    override fun invalidateAll() {}

    override fun hasPendingBindings(): Boolean = false

    override fun setVariable(variableId: Int, variable: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {}
}
