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
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class UserRepositoryImpl(
    private val context: Context,
    private val api: SignplyApi,
    private val analytics: AnalyticsService
) : UserRepository {

    override fun updateSignAllPages(signAllPages: Boolean): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("sign_all_pages", signAllPages)
            // With no stored user, or when the value already matches, the flow completes without
            // emitting anything, but the analytics event above is still logged.
            val user = getUserFromDb() ?: return@flow
            if (user.signAllPages == signAllPages) return@flow

            val userId = user.id

            emit(Resource.Loading())
            val response = api.updateUser(
                id = userId,
                body = listOf(PatchRequestBody(path = "signAllPages", value = signAllPages.toString()))
            )

            // A 403 gets the premium-feature message, naming the setting, instead of the generic
            // failure text.
            if (response.code() == 403) {
                val featureName = context.getString(R.string.sign_all_pages)
                emit(Resource.Error(context.getString(R.string.update_feature_needs_premium, featureName)))
                return@flow
            }

            if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_update_sign_all_pages)))
                return@flow
            }

            emit(Resource.Loading(false))

            // The local copy changes only after the server accepts the patch, so a failed request
            // leaves stored state untouched.
            withContext(Dispatchers.IO) {
                updateSignAllPagesLocal(signAllPages)
            }

            val updatedUser = getUserFromDb()
            // Success can carry null if the stored user is gone by this read.
            emit(Resource.Success(updatedUser?.toUser()))

        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_sign_all_pages)))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_sign_all_pages)))
        }
    }

}
