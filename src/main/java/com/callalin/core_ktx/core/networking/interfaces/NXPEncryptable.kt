package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * Serialises data to JSON and encrypts it; the !! throws if no JSON is produced.
 */
fun NXPEncryptable.encryptData(data: Map<String, Any?>): ByteArray? {
    val json = NXPJsonUtil.toJsonString(data)!!
    // A null cryptoKey becomes the text "null", so toLong() throws NumberFormatException.
    return CipherUtil.encrypt(json.toByteArray(), cryptoType, cryptoKey.toString().toLong())
}
