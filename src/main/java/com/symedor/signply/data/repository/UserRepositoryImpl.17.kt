package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.R
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.domain.model.UserNotification
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class UserRepositoryImpl(
    val context: Context,
    private val api: SignplyApi
) : UserRepository {
    override suspend fun updateMessagingToken(messagingToken: String) {
        // Network and HTTP failures end the call without rethrowing; other exceptions still
        // propagate.
        try {
            val user = getUserFromDb() ?: return

            val userId = user.id
            val update = listOf(
                PatchRequestBody(
                    path = "messagingToken",
                    value = messagingToken
                )
            )

            val response = api.updateUser(userId, update)

            // The local token changes only after the server accepts the patch.
            if (response.isSuccessful) {
                withContext(Dispatchers.IO) {
                    updateLocalMessagingToken(messagingToken)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: HttpException) {
            e.printStackTrace()
        }
    }

    override fun getUserNotification(): Flow<Resource<List<UserNotification>>> = flow {
        try {

            // With no stored user the flow completes without emitting anything, not even Loading.
            val user = getUserFromDb() ?: return@flow

            emit(Resource.Loading())

            val userId = user.id

            val response = api.getUserNotifications(userId)

            withContext(Dispatchers.IO) {
                saveUserNotifications(response)
            }

            // Success carries what was read back from local storage, not the raw response.
            val result = withContext(Dispatchers.IO) {
                loadUserNotifications()
            }

            emit(
                Resource.Success(result)
            )

            emit(Resource.Loading(false))

        } catch (e: IOException) {
            // Loading is cleared before the error so collectors stop waiting first; both failure
            // kinds show the same message.
            emit(Resource.Loading(false))
            val errorMsg = context.getString(R.string.could_not_connect_to_server)
            emit(Resource.Error(errorMsg))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            val errorMsg = context.getString(R.string.could_not_connect_to_server)
            emit(Resource.Error(errorMsg))
        }
    }

}
