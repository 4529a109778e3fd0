/*
 * Plain enum; NXCrypto.encrypt hands the chosen constant on to CipherUtil with primaryId.
 */
package com.callalin.core_ktx.core.networking

/**
 * How a request body is encrypted: not at all, with the sign-up key, the common key, or a key
 * derived from the user's npsn.
 */
enum class NXPCryptoType {
    NONE,
    NXCOMSIGNUP,
    COMMON,
    PRIVATE
}
