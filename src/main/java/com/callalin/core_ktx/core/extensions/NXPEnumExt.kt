package com.callalin.core_ktx.core.extensions

/**
 * <pre>
 *     val barFoo = safeEnumValueOf("bar", FooBar.FOO)
 * </pre>
 */
@ExperimentalStdlibApi
inline fun <reified T : Enum<T>> safeEnumValueOf(
    input: String,
    default: T,
    ignoreCase: Boolean = false
) = enumValues<T>().firstOrNull { it.name.equals(input, ignoreCase) } ?: default

/**
 * <pre>
 *     val fooBar = safeEnumValueOfOrNull<FooBar>("foo")
 *     if (fooBar != null) {
 *          // ...
 *     }
 * </pre>
 */
@ExperimentalStdlibApi
inline fun <reified T : Enum<T>> safeEnumValueOfOrNull(input: String, ignoreCase: Boolean = false): T? =
    enumValues<T>().firstOrNull { it.name.equals(input, ignoreCase) }
