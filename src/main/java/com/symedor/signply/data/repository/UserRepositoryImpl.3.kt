package com.symedor.signply.data.repository

import com.symedor.signply.data.mapper.toUserEntity
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.service.AnalyticsService
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class UserRepositoryImpl(
    private val api: SignplyApi,
    private val preferences: Preferences,
    private val analytics: AnalyticsService
) : UserRepository {
    override fun refreshUserIfLogged(): Flow<Resource<Unit>> = flow {
        try {
            // No stored user or token ends the flow without emitting anything.
            val currentUser = getUserFromDb() ?: return@flow
            // Only refresh when a session token is stored
            preferences.getAccessToken() ?: return@flow

            if (!isNetworkAvailable()) {
                analytics.logBypassUserSync()

                emit(Resource.Loading(false))
                emit(Resource.Success(Unit))
                return@flow
            }

            emit(Resource.Loading(true))
            syncUserActions()
            val userResponse = api.getUserWithResponse(id = currentUser.id).body()
            // Retrofit gives a null body for non-2xx responses, so any rejected fetch signs the
            // user out.
            if (userResponse == null) {
                emit(Resource.Loading(false))
                signOut()
                emit(Resource.Loading(false))
                return@flow
            }

            val updatedEntity = userResponse.toUserEntity()
            // Only the save moves to IO; emits stay in the collector's context, as flow requires.
            withContext(Dispatchers.IO) {
                saveUserEntity(updatedEntity)
            }

            syncMessagingTokenIfNeeded(updatedEntity.messagingToken)

            emit(Resource.Loading(false))
            emit(Resource.Loading(false))
            emit(Resource.Success(Unit))
        } catch (_: SocketTimeoutException) {
            analytics.logBypassUserSync()

            emit(Resource.Loading(false))
            emit(Resource.Success(Unit))
        } catch (e: IOException) {
            e.printStackTrace()
            emit(Resource.Loading(false))
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(Resource.Loading(false))
        }
    }
}
