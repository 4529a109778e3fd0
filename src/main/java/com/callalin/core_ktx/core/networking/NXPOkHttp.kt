/*
 * Created lazily on first access with OkHttp's default settings, then shared.
 */
package com.callalin.core_ktx.core.networking

import okhttp3.OkHttpClient

/**
 * The one OkHttp client behind the SDK's requests.
 */
object NXPOkHttp {
    val client: OkHttpClient by lazy { OkHttpClient() }
}
