/*
 * Each build() call makes a new OkHttpClient with default settings plus, when headers exist, one
 * interceptor.
 */
package com.callalin.livestream.network

import okhttp3.OkHttpClient

/**
 * Builds the OkHttp client of one livestream call. With a request, the client sends that
 * request's headers with it.
 */
internal class NXPOkHttpClient(private val request: NXPRequest? = null) {
    fun build(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        request?.headers?.let { headers ->
            builder.addInterceptor { chain ->
                val withHeaders = chain.request().newBuilder()
                // header() replaces any value already set under that name instead of adding a
                // second one.
                headers.forEach { (name, value) -> withHeaders.header(name, value) }
                chain.proceed(withHeaders.build())
            }
        }
        return builder.build()
    }
}
