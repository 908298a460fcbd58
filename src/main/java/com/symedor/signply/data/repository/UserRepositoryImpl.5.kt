package com.symedor.signply.data.repository

import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.data.mapper.toUserEntity
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.model.SubscriptionCodeRequest
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

class UserRepositoryImpl(
    private val api: SignplyApi
) : UserRepository {

    override fun updateUserKey(userKey: String): Flow<Resource<User>> = flow {
        try {
            val backupEntity = getUserFromDb()
            // Nothing to do when the stored key already matches
            if (backupEntity != null && backupEntity.subscriptionCode == userKey) return@flow

            // With no stored user there is no id to send, so the flow ends without emitting
            // anything.
            val id = backupEntity?.id ?: return@flow

            emit(Resource.Loading())
            val response = api.updateSubscriptionCode(id, SubscriptionCodeRequest(userKey))
            // A rejected update only turns loading off and leaves the stored user unchanged.
            if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                return@flow
            }

            // Fetched again after the update so the saved and emitted user match the server.
            val remoteUser = api.getUser(id)
            val entity = remoteUser.toUserEntity()
            withContext(Dispatchers.IO) {
                saveUserEntity(entity)
            }

            emit(Resource.Success(entity.toUser()))
            emit(Resource.Loading(false))
        } catch (_: IOException) {
            emit(Resource.Loading(false))
        } catch (_: HttpException) {
            emit(Resource.Loading(false))
        }
    }

}
