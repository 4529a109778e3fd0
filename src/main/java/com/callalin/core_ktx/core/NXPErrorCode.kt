/*
 * Each constant carries its numeric code. NXToyRequest falls back to UNKNOWN_ERROR's 9999 for
 * errors that are not NXPError.
 */
package com.callalin.core_ktx.core

/**
 * Error codes that the SDK's network layer reports in NXPError.errorCode.
 */
enum class NXPErrorCode(val code: Int) {
    SUCCESS(0),
    NEED_ADDITIONAL_ACTION(3001),
    INVALID_ARGS(4001),
    TOYSERVER_INTERNAL_SERVER_ERROR(5000),
    NETWORK_TIMEOUT(6001),
    NETWORK_UNAVAILABLE(6002),
    NETWORK_CONNECTION_LOST(6003),
    PARSE_ERR1(7001),
    UNKNOWN_ERROR(9999)
}
