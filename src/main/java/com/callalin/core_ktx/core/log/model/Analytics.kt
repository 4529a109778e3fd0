/*
 * ToyLog writes EVENT_KEYS as the bracketed prefix of each line.
 */
package com.callalin.core_ktx.core.log.model

/** Log category of the marketing event keys and their providers. */
enum class Analytics : NXPLogCategory {
    EVENT_KEYS
}
