/*
 * The values are not contiguous, so look entries up by rawValue rather than by ordinal.
 */
package com.callalin.core_ktx.store

/**
 * The store's own error codes, beside the vendors'.
 */
enum class NXPStoreErrorCodeConstants(val rawValue: Int) {
    Unknown(7000),
    NetworkError(7005),
    InternalParse(7006),
    ServerResponseInvalid(7007),
    ExceedRetry(7008)
}
