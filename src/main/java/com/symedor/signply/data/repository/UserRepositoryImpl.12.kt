package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.R
import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.service.AnalyticsService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class UserRepositoryImpl(
    private val context: Context,
    private val api: SignplyApi,
    private val analytics: AnalyticsService,
) : UserRepository {

    /**
     * Cold flow, so the analytics event is logged on every collection, even when the value turns
     * out unchanged.
     */
    override fun updateActionAfterSigning(actionAfterSigning: String): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("action_after_signing", actionAfterSigning)

            val userEntity = getUserFromDb()
            // already up to date
            if (userEntity?.actionAfterSigning == actionAfterSigning) return@flow

            // With no stored user, or an unchanged value, the flow completes without emitting
            // anything.
            val userId = userEntity?.id ?: return@flow

            emit(Resource.Loading())

            val patchRequestBody = PatchRequestBody(
                path = "actionAfterSigning",
                value = actionAfterSigning
            )

            // Update remote API first
            val response = api.updateUser(userId, listOf(patchRequestBody))

            // Checked before isSuccessful because a 403 is also unsuccessful and needs its own
            // premium message.
            if (response.code() == 403) {
                val featureName = context.getString(R.string.action_after_sign)
                emit(Resource.Error(context.getString(R.string.update_feature_needs_premium, featureName)))
                emit(Resource.Loading(false))
                return@flow
            }

            if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                emit(Resource.Error(message = context.getString(R.string.could_not_update_action_after_signing)))
                return@flow
            }

            // The local row is written only after the server accepts the patch, so it never holds
            // a rejected value.
            emit(Resource.Loading(false))

            // Update local database
            withContext(Dispatchers.IO) {
                userDao.updateActionAfterSigning(actionAfterSigning)
            }

            val updatedUserEntity = getUserFromDb()
            // Re-read so Success carries the stored state; it is null if no row is found.
            emit(Resource.Success(updatedUserEntity?.toUser()))

        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_update_action_after_signing),
                )
            )
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_update_action_after_signing),
                )
            )
        }
    }
}
