/*
 * OkHttp interceptor that puts a Basic Authorization header on every outgoing request.
 */
package com.symedor.signply.util

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/** Adds HTTP basic credentials to each request. */
class BasicAuthInterceptor(user: String, password: String) : Interceptor {
    /**
     * The header is encoded once here and reused unchanged for each request.
     */
    private val credentials = Credentials.basic(user, password)

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
}
