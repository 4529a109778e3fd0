package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * A request whose body goes out encrypted with cryptoType; cryptoKey is the npsn that the PRIVATE
 * key is derived from.
 */
interface NXPEncryptable {
    val cryptoType: NXPCryptoType
    val cryptoKey: Long?
}

/**
 * Serialises data to JSON and encrypts it; the !! throws if no JSON is produced.
 */
fun NXPEncryptable.encryptData(data: Map<String, Any?>): ByteArray? {
    val json = NXPJsonUtil.toJsonString(data)!!
    return CipherUtil.encrypt(json.toByteArray(), cryptoType, cryptoKey)
}
