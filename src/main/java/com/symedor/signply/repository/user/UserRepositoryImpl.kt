/*
 * Wraps user service calls in cold flows that report progress as DataState values, and sends a
 * login analytics event tagged with the stored device UUID. Each fetch flow emits Loading, then
 * Success with the response or Error with the caught exception, and each new collection makes a
 * fresh request.
 */
package com.symedor.signply.repository.user

import com.symedor.signply.analytic.AnalyticsService
import com.symedor.signply.api.user.UserService
import com.symedor.signply.api.user.model.UserCreditPackageItemResponse
import com.symedor.signply.api.user.model.UserCreditsResponse
import com.symedor.signply.api.user.model.UserProfileResponse
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.state.DataState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UserRepositoryImpl(
    private val userService: UserService,
    private val analyticsService: AnalyticsService,
    private val myPreferences: MyPreferences
): UserRepository {
    override suspend fun getUserProfile(): Flow<DataState<UserProfileResponse>> = flow {
        emit(DataState.Loading)
        // Any Exception from the call ends the flow with one Error emission instead of reaching
        // the collector.
        try {
            val response = userService.getUserProfile()
            emit(DataState.Success(response))
        } catch (e: Exception) {
            emit(DataState.Error(e))
        }
    }

    override suspend fun getUserCredits(): Flow<DataState<UserCreditsResponse>> = flow {
        emit(DataState.Loading)
        try {
            val response = userService.getUserCredits()
            emit(DataState.Success(response))
        } catch (e: Exception) {
            emit(DataState.Error(e))
        }
    }

    override suspend fun getUserCreditPackages(): Flow<DataState<List<UserCreditPackageItemResponse>>> = flow {
        emit(DataState.Loading)
        try {
            val response = userService.getUserCreditPackages()
            emit(DataState.Success(response))
        } catch (e: Exception) {
            emit(DataState.Error(e))
        }
    }

    /**
     * Has no try/catch, so a failure reading the UUID or sending the event reaches the caller.
     */
    override suspend fun sendLoginEvent() {
        val uuid = myPreferences.getLocalDeviceUUID()
        analyticsService.sendLogin(uuid)
    }
}
