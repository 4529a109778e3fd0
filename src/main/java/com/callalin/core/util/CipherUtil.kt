/*
 * Wraps AES-128 in ECB mode with PKCS5 padding and picks a key for each NXPCryptoType. encrypt and
 * decrypt switch on the type and get key bytes: a fixed hex key, a fixed text key, or one derived
 * from primaryId. They pass those bytes to the encryptWithAES128/decryptWithAES128 overloads,
 * which all end in cipherWithAES128. That method fits any key to 16 bytes, builds a new Cipher per
 * call and returns null instead of throwing, so every entry point reports failure as null.
 */
package com.callalin.core.util

import android.annotation.SuppressLint
import com.callalin.core_ktx.core.extensions.hexStringToBytes
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPCryptoType
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class CipherUtil {

    /**
     * Links each mode to the Cipher constant that cipherWithAES128 passes to Cipher.init.
     */
    enum class CipherMode(val value: Int) {
        ENCRYPT(Cipher.ENCRYPT_MODE),
        DECRYPT(Cipher.DECRYPT_MODE)
    }

    companion object {

        /**
         * PKCS5 always adds 1 to 16 bytes, so 5 bytes encrypt to 16 and 16 bytes to 32; decryption
         * input must be a whole number of 16-byte blocks.
         */
        private const val TRANSFORMATION_AES_ECB = "AES/ECB/PKCS5Padding"
        /**
         * Parsed with hexStringToBytes on every COMMON call, then fitted to 16 bytes like any
         * other key.
         */
        private const val COMMON_AES_KEY = "YOUR_COMMON_AES_KEY_HEX"
        /**
         * Used as text, so its UTF-8 bytes form the key; only the decrypt path uses it.
         */
        private const val NXCOM_SIGNUP_AES_KEY = "YOUR_SIGNUP_AES_KEY"
        private const val ALGORITHM_AES = "AES"
        private const val AES_KEY_SIZE_16 = 16

        /**
         * String keys go through toByteArray (UTF-8), so the 16-byte limit counts bytes, not
         * characters.
         */
        fun encryptWithAES128(key: String, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(
                keyBytes = key.toByteArray(),
                destBytes = destBytes,
                mode = CipherMode.ENCRYPT
            )
        }

        fun encryptWithAES128(keyBytes: ByteArray, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(
                keyBytes = keyBytes,
                destBytes = destBytes,
                mode = CipherMode.ENCRYPT
            )
        }

        fun decryptWithAES128(key: String, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(
                keyBytes = key.toByteArray(),
                destBytes = destBytes,
                mode = CipherMode.DECRYPT
            )
        }

        fun decryptWithAES128(keyBytes: ByteArray, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(
                keyBytes = keyBytes,
                destBytes = destBytes,
                mode = CipherMode.DECRYPT
            )
        }

        /**
         * Every overload ends here, and a new Cipher is built on each call, so calls share no
         * cipher state.
         */
        @SuppressLint("GetInstance")
        fun cipherWithAES128(
            keyBytes: ByteArray,
            destBytes: ByteArray,
            mode: CipherMode
        ): ByteArray? {
            return try {
                val cipher = Cipher.getInstance(TRANSFORMATION_AES_ECB)
                // Starts all zero, so a 10-byte key fills bytes 0–9 and leaves 10–15 zero, while a
                // 20-byte key loses its last 4 bytes.
                val aesKey = ByteArray(AES_KEY_SIZE_16)

                // 키를 16바이트로 맞춤 (부족하면 0으로 채우고 넘치면 자름)
                System.arraycopy(
                    keyBytes,
                    0,
                    aesKey,
                    0,
                    keyBytes.size.coerceAtMost(AES_KEY_SIZE_16)
                )

                cipher.init(mode.value, SecretKeySpec(aesKey, ALGORITHM_AES))
                // Ciphertext of the wrong length or a failed padding check throws here and ends in
                // the catch below.
                cipher.doFinal(destBytes)
            } catch (e: Exception) {
                ToyLog.e(
                    category = DefaultCategory.COMMON,
                    message = "exception in cipherWithAES128, mode:$mode message:$e"
                )
                // The exception is logged, not rethrown, and null is the only failure signal.
                null
            }
        }

        /**
         * NONE and NXCOMSIGNUP return the same array that was passed in. PRIVATE gives null when
         * primaryId is null or its key cannot be made.
         */
        fun encrypt(bytes: ByteArray, encryptType: NXPCryptoType, primaryId: Long?): ByteArray? {
            return try {
                when (encryptType) {
                    NXPCryptoType.NONE -> bytes
                    NXPCryptoType.NXCOMSIGNUP -> bytes
                    NXPCryptoType.COMMON -> encryptWithAES128(
                        COMMON_AES_KEY.hexStringToBytes(),
                        bytes
                    )
                    NXPCryptoType.PRIVATE -> primaryId?.let { makeNPSNAES128Key(it) }?.let {
                        encryptWithAES128(
                            it,
                            bytes
                        )
                    }
                }
            } catch (e: Exception) {
                // cipherWithAES128 and makeNPSNAES128Key handle their own errors, so what lands
                // here comes from preparing the key around them.
                ToyLog.e(
                    category = DefaultCategory.COMMON,
                    message = "Catch exception. message is : " + e.message
                )
                null
            }
        }

        /**
         * Mirrors encrypt, except that NXCOMSIGNUP really decrypts, using the fixed text key.
         */
        fun decrypt(bytes: ByteArray, decryptType: NXPCryptoType, primaryId: Long?): ByteArray? {
            return try {
                when (decryptType) {
                    NXPCryptoType.NONE -> {
                        bytes
                    }
                    NXPCryptoType.NXCOMSIGNUP -> {
                        decryptWithAES128(NXCOM_SIGNUP_AES_KEY, bytes)
                    }
                    NXPCryptoType.COMMON -> {
                        decryptWithAES128(COMMON_AES_KEY.hexStringToBytes(), bytes)
                    }
                    NXPCryptoType.PRIVATE -> {
                        primaryId?.let { makeNPSNAES128Key(it) }?.let {
                            decryptWithAES128(
                                it,
                                bytes
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                ToyLog.e(
                    category = DefaultCategory.COMMON,
                    message = "Catch exception. message is : " + e.message
                )
                null
            }
        }

        // 19자리로 채운 primaryId 의 뒤쪽 자릿수를 자기 자신으로 암호화해 키를 만듦
        private fun makeNPSNAES128Key(primaryId: Long): ByteArray? {
            return try {
                // %019d pads to 19 digits, which fits any non-negative Long, and substring(3)
                // keeps the last 16, so 12345 gives 0000000000012345.
                val idDigits = String.format(java.util.Locale.ENGLISH, "%019d", primaryId).substring(3)
                // The digits serve as both key and plaintext, and PKCS5 makes the result 32 bytes.
                // When that result is later used as a key, cipherWithAES128 keeps only its first
                // 16 bytes.
                encryptWithAES128(idDigits, idDigits.toByteArray())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
