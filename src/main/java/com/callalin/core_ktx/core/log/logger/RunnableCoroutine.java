/*
 * A suspending task as seen from Java: run receives the Kotlin continuation to resume once the
 * task completes.
 */
package com.callalin.core_ktx.core.log.logger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface RunnableCoroutine {
   Object run(Continuation<? super Unit> continuation);
}
