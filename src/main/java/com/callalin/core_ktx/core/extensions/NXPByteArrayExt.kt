/*
 * Turns each byte into two uppercase hex digits, so bytes 0x0A and 0xFF give "0AFF".
 */
package com.callalin.core_ktx.core.extensions

import java.util.Locale

fun ByteArray.toHexString(): String {
    val sb = StringBuilder()
    for (p in this) {
        sb.append(String.format(Locale.ENGLISH, "%02X", p))
    }
    return sb.toString()
}
