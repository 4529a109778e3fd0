package com.callalin.core_ktx.core.utils

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlin.math.ceil

/**
 * String을 처리하는 Util
 */
object NXPStringUtil {

    /**
     * 특정 문자열이 null인지 검사
     * @param str 검사할 문자열
     * @return true : null 혹은 ", false : 값이 세팅된 문자열
     */
    @JvmStatic
    fun isNull(str: String?): Boolean = str.isNullOrBlank()

    /**
     * 특정 문자열이 null인지 검사
     * @param str 검사할 문자열
     * @return true : null 혹은 ", false : 값이 세팅된 문자열
     */
    fun isNotNull(str: String?): Boolean = !str.isNullOrBlank()

    /**
     * CharSequence에 대한 문자열이 null인지 검사
     * @param str 검사할 문자열
     * @return true : null 혹은 ", false : 값이 세팅된 문자열
     */
    @JvmStatic
    fun isNullOrEmpty(str: CharSequence?): Boolean = str.isNullOrEmpty()

    /**
     * CharSequence에 대한 문자열이 null인지 검사
     * @param str 검사할 문자열
     * @return true : null 혹은 ", false : 값이 세팅된 문자열
     */
    @JvmStatic
    fun isNotEmpty(str: CharSequence?): Boolean = !str.isNullOrEmpty()

    /**
     * 특정 문자열 내의 문자열에 대해 "@" 앞부분의 뒤쪽 절반을 "*"으로 치환함.
     * ex)abc@gmail.com -> ab*@gmail.com
     * @param targetEmail 변환하고자 하는 이메일
     * @return 변환된 이메일 문자열
     */
    fun getMaskedEmail(targetEmail: String): String {
        // Stays empty when the address has no '@', so callers get "" instead of the unmasked
        // input.
        var result = ""
        if (isValidEmail(targetEmail)) {
            val splitMail = targetEmail.split("@".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()
            // Number of leading local-part characters kept. For "abc", ceil(3 / 2.0) = 2 keeps
            // "ab" and masks one ("ab*"); for "abcd", 2 are kept ("ab**").
            val anonymousCount = ceil((splitMail[0].length / 2.toDouble())).toInt()
            // The first match takes the kept prefix plus one character, and \G chains a match at
            // each following character. [^@] stops at '@', so the domain is never masked; a
            // one-character local part is left unchanged.
            val anonymousRegEx = "(^[^@]{$anonymousCount}|(?!^)\\G)[^@]"
            result = targetEmail.replace(anonymousRegEx.toRegex(), "$1*")
        }
        return result
    }

    /**
     * QueryString을 해석함
     * @param queryString 쿼리 문자열
     * @return 쿼리 문자열에 대한 Map Object
     */
    fun parseQueryString(queryString: String): Map<String, String> {
        val queryTable = HashMap<String, String>()
        // An empty string leaves no pairs, so the map is empty.
        val pairs = queryString.split("&".toRegex()).dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        for (pair in pairs) {
            // Only "key=value" pairs are kept: "key=" loses its trailing empty part and "a=b=c"
            // has three parts, so both are skipped. A repeated key keeps its last value, and keys
            // are not URL-decoded.
            val idx = pair.split("=".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()
            if (idx.size == 2) {
                try {
                    queryTable[idx[0]] = URLDecoder.decode(
                        idx[1],
                        "UTF-8"
                    )
                } catch (e: UnsupportedEncodingException) {
                    // A failed decode skips only this pair.
                    e.toString()
                }
            }
        }
        return queryTable
    }

    /**
     * null 혹은 ""을 처리해주는 메소드
     * @param str 검사할 문자열
     * @return true : null 혹은 ", false : 값이 세팅된 문자열
     */
    @JvmStatic
    fun isNullOrBlank(str: CharSequence?): Boolean = str.isNullOrBlank()

    /**
     * notNull 혹은 "" 처리해주는 메소드
     * @param str 검사할 문자열
     * @return true : null 혹은 ", false : 값이 세팅된 문자열
     */
    fun isNotBlank(str: CharSequence?): Boolean = !isNullOrBlank(str)

    /**
     * 공백제거
     * @param sequence 검사할 문자열
     * @return 결과 문자열
     */
    fun trim(sequence: CharSequence): CharSequence {
        var len = sequence.length
        var st = 0
        // Every char at or below ' ' counts as whitespace, control characters included. The input
        // itself is returned when nothing is cut.
        while (st < len && sequence[st] <= ' ') st++
        while (st < len && sequence[len - 1] <= ' ') len--
        return if (st > 0 || len < sequence.length) sequence.subSequence(st, len) else sequence
    }

    /**
     * 특정 문자열이 @를 포함하고 있는지 여부 검사
     * @param email 검사할 문자열
     * @return true : 포함, false : 포함하지 않음
     */
    fun isValidEmail(email: CharSequence): Boolean {
        if (isNullOrEmpty(email)) {
            return false
        }
        return indexOf(email, "@", 0) > -1
    }

    /**
     * 특정 문자열 내의 부분 문자열 포함 여부를 검사 후 위치 반환
     * @param source 검사할 대상이 되는 문자열
     * @param target 검사할 대상에 포함되어 있는지 검사할 문자열
     * @param startIndex 검사를 시작할 위치
     * @return 검사 결과
     */
    fun indexOf(source: CharSequence, target: CharSequence, startIndex: Int): Int {
        val sourceOffset = 0
        val sourceCount = source.length
        val targetOffset = 0
        val targetCount = target.length
        var fromIndex = startIndex
        // A start at or past the end can only match an empty target, reported at the source
        // length.
        if (fromIndex >= sourceCount) {
            return if (targetCount == 0) sourceCount else -1
        }
        if (fromIndex < 0) {
            fromIndex = 0
        }
        // An empty target matches at the clamped start.
        if (targetCount == 0) {
            return fromIndex
        }
        val first = target[targetOffset]
        // Last position where the whole target still fits; when the target is longer than the
        // source this is negative and the loop never runs.
        val max = sourceOffset + (sourceCount - targetCount)
        var i = sourceOffset + fromIndex
        while (i <= max) {
            /* Look for first character. */
            if (source[i] != first) {
                while (++i <= max && source[i] != first);
            }

            /* Found first character, now look at the rest of target */if (i <= max) {
                var j = i + 1
                val end = j + targetCount - 1
                var k = targetOffset + 1
                while (j < end && source[j] == target[k]) {
                    j++
                    k++
                }
                // j reaches end only when every remaining target character matched.
                if (j == end) {
                    /* Found whole string. */
                    return i - sourceOffset
                }
            }
            i++
        }
        return -1
    }

    /**
     * List에 담긴 String을 하나의 문자열로 합침
     * @param stringList 합칠 List 데이터
     * @param divStr 구분자
     * @return 결과 문자열
     */
    fun changeStringListToString(stringList: List<String>, divStr: String?): String {
        val sb = StringBuilder()
        // A blank divStr (null, "" or spaces) falls back to ", "; an empty list gives "".
        for (i in stringList.indices) {
            sb.append(stringList[i])

            // 마지막 문자가 아닐 경우
            if (i != stringList.size - 1) {
                // 구분자가 넘어오지 않을 경우 기본값 사용
                if (isNull(divStr)) {
                    sb.append(", ")
                } else {
                    sb.append(divStr)
                }
            }
        }
        return sb.toString()
    }

    /**
     * 특정 문자열이 소수점을 검사
     *
     * @param str 검사할 문자열
     * @return 검사 결과 true : 소수점 숫자 형태, false : 그 외 타입
     */
    fun isDecimal(str: String): Boolean {
        // A number with or without a decimal point passes, so "1.5" and "-1" give true and "" gives false.
        return str.toBigDecimalOrNull() != null
    }

    fun isInteger(str: String): Boolean = str.toIntOrNull() != null

    fun isNumeric(str: String): Boolean = str.toDoubleOrNull() != null

    /**
     * Base64로 인코딩된 문자열을 디코딩하는 메소드
     * @param encodedStr Base64 인코딩한 문자열
     * @return Encoding 해제한 결과 문자열
     */
    fun base64DecodeStr(encodedStr: String): String = base64DecodeStr(encodedStr, Base64.DEFAULT)

    /**
     * Base64로 인코딩된 문자열을 디코딩하는 메소드
     * @param encodedStr Base64 인코딩한 문자열
     * @param flag Base64 인코딩 및 디코딩 정책
     * @return 결과 문자열
     */
    fun base64DecodeStr(encodedStr: String, flag: Int): String {
        // Blank input, whitespace included, returns "" without decoding.
        if (isNull(encodedStr)) {
            return ""
        }

        val base64Bytes = Base64.decode(encodedStr.toByteArray(Charsets.UTF_8), flag)

        var result: String
        try {
            result = String(base64Bytes)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        return result
    }

    /**
     * string 을 Base64 encode
     * @param originalString encode 할 string
     * @return 결과의 문자열
     */
    fun base64EncodeStr(originalString: String): String {
        return base64EncodeStr(originalString, Base64.DEFAULT)
    }

    /**
     * String to Base64 encode
     * @param originalString encode 할 string
     * @param flag Base64 인코딩 및 디코딩 정책
     * @return String encodeStr
     */
    fun base64EncodeStr(originalString: String, flag: Int): String {
        val data = originalString.toByteArray(Charsets.UTF_8)

        return base64EncodeStr(data, flag)
    }

    /**
     * ByteArray 를 Base64 encode
     * @param byteArray encode 할 byteArray
     * @param flag Base64 인코딩 및 디코딩 정책
     * @return encode 된 결과 문자열
     */
    fun base64EncodeStr(byteArray: ByteArray?, flag: Int): String {
        if (byteArray == null) {
            return ""
        }

        return try {
            Base64.encodeToString(byteArray, flag)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Null인 경우 빈문자열을 반환하는 메소드
     * @param str 검사할 문자열
     */
    @JvmStatic
    fun getOrEmpty(str: String?): String = getOrDefault(str, "")

    fun convertStringArrayToString(strArr: Array<String>, delim: String?): String {
        return strArr.joinToString(delim ?: "")
    }

    /**
     * String을 그대로 표현할 떄 사용(예: String이 null일 경우 빈 문자열로 표현함)
     * @param str target
     * @return 원문 그대로 출력
     */
    fun escapeNull(str: String?): String =
        if (str == null) "" else str

    /**
     * String을 그대로 표현할 떄 사용
     * @param str target
     * @param defaultStr 기본값
     * @return 원문 그대로 출력
     */
    fun getOrDefault(str: String?, defaultStr: String): String =
        str ?: defaultStr
}
