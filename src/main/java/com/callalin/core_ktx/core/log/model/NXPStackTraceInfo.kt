/*
 * Stores a stack frame's class, method and line number as strings, and prints them inside square
 * brackets.
 */
package com.callalin.core_ktx.core.log.model

data class NXPStackTraceInfo(

    val className : String = "",
    val methodName : String = "",
    val lineNumber : String = "",

    ) {
    override fun toString(): String {
        return "[$className $methodName $lineNumber]"
    }
}
