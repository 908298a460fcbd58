/*
 * Declares Retrofit GET endpoints for the user's profile, consumed credits and credit packages;
 * each suspend function returns the deserialized body, or throws when the call fails.
 */
package com.symedor.signply.api.user

import com.symedor.signply.api.user.model.UserCreditPackageItemResponse
import com.symedor.signply.api.user.model.UserCreditsResponse
import com.symedor.signply.api.user.model.UserProfileResponse
import retrofit2.http.GET

interface UserService {

    @GET("webapi/profile")
    suspend fun getUserProfile(): UserProfileResponse

    @GET("webapi/profile/consumedCredits")
    suspend fun getUserCredits(): UserCreditsResponse

    @GET("webapi/packages?includeConsumed=true")
    suspend fun getUserCreditPackages(): List<UserCreditPackageItemResponse>
}
