/*
 * Plain enum without fields; each constant only names one membership system.
 */
package com.callalin.core_ktx.auth

/**
 * The membership system that the game signs its users in with.
 */
enum class NXPAuthenticationEnvironment {
    KRPC,
    JPPC,
    ARENA,
    GAMANIA,
    TPA
}
