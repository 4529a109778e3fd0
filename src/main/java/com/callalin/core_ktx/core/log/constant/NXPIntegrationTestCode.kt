/*
 * Only the constant names reach the log, inside ToyLog.it's bracketed prefix.
 */
package com.callalin.core_ktx.core.log.constant

/**
 * Marks a log line that an integration test checks for: each names the step it shows.
 */
enum class NXPIntegrationTestCode {
    ActivateNaverLogin,
    EventKeys
}
