/*
 * Builds an observable delegate that calls willSet with the incoming value before every assignment
 * and never vetoes the change.
 */
package com.callalin.core_ktx.core.extensions

import kotlin.properties.Delegates
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

fun <T> Delegates.observable(
    initialValue: T,
    willSet: (T) -> Unit = {},
    didSet: (T) -> Unit = {}
): ObservableProperty<T> =
    object : ObservableProperty<T>(initialValue) {
        override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
            willSet(newValue)
            return true
        }

        // didSet receives the old value, not the new one, so changing 1 to 2 calls didSet(1).
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) =
            didSet(oldValue)
    }
