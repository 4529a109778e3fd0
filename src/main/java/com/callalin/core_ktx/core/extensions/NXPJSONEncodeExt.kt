/*
 * Serializes a JSON object or array to its string form and Base64-encodes the UTF-8 bytes; the
 * NO_WRAP default keeps the output on one line.
 */
package com.callalin.core_ktx.core.extensions

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.base64EncodeStr(flags: Int = Base64.NO_WRAP): String =
    Base64.encodeToString(this.toString().toByteArray(), flags)

fun JSONArray.base64EncodeStr(flags: Int = Base64.NO_WRAP): String =
    Base64.encodeToString(this.toString().toByteArray(), flags)
