/*
 * Keeps one shared keyboard-visible flag and passes only its changes to the listeners, which stay
 * registered until clear.
 */
package io.lorralor.sdk.sectionsurvey.custom

/** Tells its listeners when the soft keyboard shows or hides; the survey screen reports it. */
object MTKKeyboardAppearance {
    private val listeners = mutableListOf<(Boolean) -> Unit>()
    private var visible = false

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    fun update(isVisible: Boolean) {
        if (isVisible == visible) return
        visible = isVisible
        // Iterates over a copy, so a listener may add listeners while it is being called.
        listeners.toList().forEach { it(isVisible) }
    }

    fun clear() {
        listeners.clear()
    }
}
