/*
 * ToyLog writes AUTHENTICATION as the bracketed prefix of each line.
 */
package com.callalin.core_ktx.core.log.model

/** Log category of the sign-in screens and providers. */
enum class Authentication : NXPLogCategory {
    AUTHENTICATION
}
