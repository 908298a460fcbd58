/*
 * Contract for user account data. The profile, credits and credit packages each arrive as a Flow
 * of DataState, while sending the login event returns nothing.
 */
package com.symedor.signply.repository.user

import com.symedor.signply.api.user.model.UserCreditPackageItemResponse
import com.symedor.signply.api.user.model.UserCreditsResponse
import com.symedor.signply.api.user.model.UserProfileResponse
import com.symedor.signply.state.DataState

import kotlinx.coroutines.flow.Flow

interface UserRepository {

    suspend fun getUserProfile(): Flow<DataState<UserProfileResponse>>
    suspend fun getUserCredits(): Flow<DataState<UserCreditsResponse>>
    suspend fun sendLoginEvent()
    suspend fun getUserCreditPackages(): Flow<DataState<List<UserCreditPackageItemResponse>>>

}
