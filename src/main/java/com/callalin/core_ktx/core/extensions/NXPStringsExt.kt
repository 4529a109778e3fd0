/*
 * String helpers for masking and spotting e-mail addresses, hex and Base64 conversion, digit
 * checks and bold spans. Each is a standalone extension. getMaskedEmail relies on isValidEmail to
 * reject input without '@' before it splits on '@'.
 */
package com.callalin.core_ktx.core.extensions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Base64
import java.util.regex.Pattern
import kotlin.experimental.or
import kotlin.text.Charsets
import kotlin.text.Regex

fun String.getMaskedEmail(): String {
    // Input that is blank or has no '@' yields "".
    if (!isValidEmail())
        return ""

    val s = this.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    return Regex("(^[^@]{${Math.ceil(s[0].length / 2.0).toInt()}}|(?!^)\\G)[^@]")
        .replace(
            this,
            "$1*"
        )
}

/**
 * Only checks for non-blank text containing '@'.
 */
fun String.isValidEmail(): Boolean = this.trim().let { it.isNotEmpty() && this.indexOf("@") > -1 }

fun String.containsEmail(): Boolean {
    Pattern.compile(
        "[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}",
        Pattern.CASE_INSENSITIVE
    ).apply {
        // An address anywhere in the text counts.
        return this.matcher(this@containsEmail).find()
    }
}

fun String.hexStringToBytes(): ByteArray {
    var i = 0
    // Expects an even length, since each pair of chars fills one byte; e.g. "0aff" gives two
    // bytes.
    val bytes = ByteArray(this.length / 2)
    for (index in 0 until length step 2) {
        // High nibble from the first char, low nibble from the second; non-hex chars count as 0,
        // e.g. "1A" gives 0x1A.
        bytes[i] =
            ((get(index).digitToIntOrNull(16) ?: 0) shl 4).toByte()
        bytes[i] = bytes[i] or (get(index + 0x01).digitToIntOrNull(
            16
        ) ?: 0).toByte()
        i++
    }
    return bytes
}

/**
 * The decoded bytes are read back as UTF-8 text.
 */
fun String.base64DecodeStr(flags: Int = Base64.DEFAULT): String =
    Base64.decode(this.toByteArray(), flags).toString(Charsets.UTF_8)

/**
 * The string's UTF-8 bytes are encoded, and NO_WRAP keeps the result on one line.
 */
fun String.base64EncodeStr(flags: Int = Base64.NO_WRAP): String =
    Base64.encodeToString(this.toByteArray(), flags)

/**
 * Length must be a multiple of 4 with optional '=' padding; "" matches.
 */
fun String.isBase64Encoded(): Boolean =
    matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?\$".toRegex())

fun String.isDigitsOnly(): Boolean {
    var startIndexInclusive = 0
    var endIndexExclusive = length

    // An empty string is not digits-only.
    if (startIndexInclusive >= endIndexExclusive) {
        return false
    }
    for (i in startIndexInclusive until endIndexExclusive) {
        // Char.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9.
        if (!this[i].isDigit()) {
            return false
        }
    }
    return true
}

/**
 * E.g. "Hello" with 1 and 3 bolds "ell". A start equal to end is rejected, so a single char is
 * never bolded.
 */
fun String.toBoldSpannableString(start: Int, end: Int) = this.let { str ->
    SpannableString(str).also {
        // end is inclusive, so the span covers start..end; invalid ranges leave the text unstyled.
        if (start >= 0 && end >= 0 && start < end)
            it.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
    }
}

/**
 * null becomes an empty JSON object.
 */
fun String?.orEmptyJsonString() = this ?: "{}"
