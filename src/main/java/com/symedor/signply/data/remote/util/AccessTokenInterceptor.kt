package com.symedor.signply.data.remote.util

import com.symedor.signply.data.repository.RefreshTokenRepository
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored access token as a Bearer token; on a 401 it refreshes the token once and
 * repeats the request with the new one.
 */
class AccessTokenInterceptor(
    private val refreshTokenRepository: RefreshTokenRepository
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = refreshTokenRepository.getAccessToken()
        val request = chain.request().newBuilder().apply {
            token?.let { header("Authorization", "Bearer $it") }
        }.build()
        val response = chain.proceed(request)
        if (response.code != 401 || token == null) return response
        val newToken = refreshTokenRepository.refreshTokenSynchronously() ?: return response
        response.close()
        return chain.proceed(
            request.newBuilder().header("Authorization", "Bearer $newToken").build()
        )
    }
}
