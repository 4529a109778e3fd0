package com.callalin.platform.ui.model

import com.callalin.core_ktx.core.networking.NXPError

/**
 * Contains information about an error event.
 *
 * @param code error code
 * @param message short error message
 * @param detail detailed information about an error
 */
class NUIError @JvmOverloads constructor(val code: Int, override val message: String, val detail: String? = null, cause: Throwable? = null) : NXPError(code, message, detail) {
    init {
        cause?.let { initCause(it) }
    }
}
