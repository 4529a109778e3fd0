/*
 * The HTTP verbs a request can declare through httpMethod.
 */
package com.callalin.core_ktx.core.networking

enum class NXPHttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
