/*
 * Small shared helpers that keep no state apart from one random generator made when the object is
 * first used. They cover random alphanumeric strings, readable messages from throwables whose
 * message may be a JSON error body, error dispatch on the UI thread, a test-mode check and a URL
 * prefix rewrite.
 */
package io.lorralor.sharedmodule.utils

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.model._ParseError
import kotlinx.serialization.decodeFromString

object KmmCommonUtil {
    private val randomGenerator = Platform().getRandomGenerator()

    // 일정 길이로 랜덤 문자열 생성
    fun generateRandomString(length: Int): String {
        val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        var sb = StringBuilder()

        // Each of the length draws picks one of the 62 source characters, so a zero or negative
        // length returns an empty string.
        for (i in 0 until length) {
            val position = randomGenerator.nextInt(0, source.length)
            sb.append(source.substring(position, position + 1))
        }

        return sb.toString()
    }

    fun Throwable.getDisplayMessage(): String {
        if (null != message) {
            try {
                // Example: a message of {"error":"Bad token"} gives "Bad token". A null error
                // field gives the raw message, and text that fails to parse falls into the catch
                // and is returned unchanged.
                val error = KmmNetworkManager.json.decodeFromString<_ParseError>(message!!)
                return error.error ?: message!!
            } catch (ex: Throwable) {
                return message ?: "No error message found."
            }
        }
        return "No error message found."
    }

    fun invokeFirebaseErrorCallback(e: Throwable?) {
        e?.let {
            // A null throwable sends nothing. The callback is read only when the UI-thread block
            // runs, so if it is unset then, nothing is called.
            Platform().runOnUiThread { KmmIdentityManager.firebaseCallback?.invoke(it) }
        }
    }

    fun isAppTest(): Boolean {
        return when(KmmIdentityManager.systemType) {
            KmmSystemType.APP_TEST_SDK, KmmSystemType.APP_TEST_PATCHER -> true
            else -> false
        }
    }

    fun safeURLForNEXONMedia(rawURL: String?): String? {
        rawURL?.let {
            return if (it.startsWith("https://first-admin")) {
                it.replace("https://first-admin", "https://first")
            } else {
                it
            }
        }
        return null
    }
}
