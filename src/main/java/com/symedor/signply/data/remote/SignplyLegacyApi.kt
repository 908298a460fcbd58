/*
 * Declares sign-in, token refresh and article listing calls under v12 paths.
 */
package com.symedor.signply.data.remote

import com.symedor.signply.data.remote.model.GetArticleResponse
import com.symedor.signply.data.remote.model.RefreshTokenRequest
import com.symedor.signply.data.remote.model.RefreshTokenResponse
import com.symedor.signply.data.remote.model.SignInRequest
import com.symedor.signply.data.remote.model.SignInResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SignplyLegacyApi {
    /**
     * Unlike the suspend calls, this returns a Call, which sends nothing until the caller runs
     * execute() or enqueue(). execute() blocks the current thread.
     */
    @POST("v12/RefreshToken")
    fun refreshToken(@Body body: RefreshTokenRequest): Call<RefreshTokenResponse>

    @GET("v12/Article")
    suspend fun getArticles(@Query("language") language: String): List<GetArticleResponse>

    @POST("v12/SignIn")
    suspend fun signIn(@Body body: SignInRequest): SignInResponse
}
