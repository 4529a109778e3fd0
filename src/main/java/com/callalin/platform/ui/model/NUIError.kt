package com.callalin.platform.ui.model

/**
 * Contains information about an error event.
 *
 * @param code error code
 * @param message short error message
 * @param detail detailed information about an error
 */
class NUIError @JvmOverloads constructor(val code: Int, override val message: String, val detail: String? = null, cause: Throwable? = null) : Throwable(message, cause)
