/*
 * readJsonResponse treats a null result or a thrown exception as a parse error.
 */
package com.callalin.core_ktx.core.networking.interfaces

/**
 * How a request manager turns a response body into its response type.
 */
interface NXPCustomDeserializeField {
    fun <T> deserialize(json: String, type: Class<T>): T?
}
