/*
 * Base for each analytics provider: it keeps an initialized flag that subclasses set when they
 * initialize and check before tracking, plus a helper for purchase values.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers

import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKey

/**
 * A marketing tool that the events go to once it is initialized.
 */
internal abstract class NUIEventKeysProvider : NUIEventKey {
    /**
     * Starts false, so the subclasses skip events until setInitialized(true) is called.
     */
    private var initialized = false

    fun isInitialized(): Boolean = initialized

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /** A purchase's value as a number; 0 when it does not read as one. */
    fun getDoublePurchaseValue(value: Any): Double = when (value) {
        is Number -> value.toDouble()
        else -> value.toString().toDoubleOrNull() ?: 0.0
    }
}
