/*
 * Resumes only a cancellable continuation that is still active, skipping cancelled or completed
 * ones; other continuation types are ignored.
 */
package com.callalin.core_ktx.core.extensions

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

fun <T> Continuation<T>.safeResume(value: T) {
    (this as? CancellableContinuation<T>)?.apply {
        if (isActive) resume(value)
    }
}
