/*
 * Looks up string resources by their names at run time, and optionally formats them with
 * arguments. Any receiver that is not a Context, or a name with no matching resource, returns the
 * name itself. ok and cancel are fixed-key shortcuts.
 */
package io.lorralor.sharedmodule.utils

import android.content.Context

object KmmStrings {
    fun get(o: Any?, strId: String): String {
        // Context로 캐스팅
        val context = o as? Context ?: return strId

        // 리소스 ID 가져오기
        val resId = context.resources.getIdentifier(strId, "string", context.packageName)

        // 리소스가 존재하면 반환
        return if (resId != 0) {
            context.getString(resId)
        } else {
            strId // 기본값 반환
        }
    }

    fun format(o: Any?, strId: String, formatArgs: List<Any>): String {
        val context = o as? Context ?: return strId

        val resId = context.resources.getIdentifier(strId, "string", context.packageName)

        return if (resId != 0) {
            // The list is spread as varargs for the resource's format placeholders. Example:
            // format(ctx, key, listOf("30")) fills the first placeholder with "30".
            context.resources.getString(resId, *formatArgs.toTypedArray())
        } else {
            strId // 기본값 반환
        }
    }

    fun ok(o: Any?): String {
        return get(o, "common_text_ok")
    }

    fun cancel(o: Any?): String {
        return get(o, "common_text_cancel")
    }
}
