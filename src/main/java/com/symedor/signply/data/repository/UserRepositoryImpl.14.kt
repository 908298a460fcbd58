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

    override fun updateSignatureLTV(signatureLTV: Boolean): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("signature_ltv", signatureLTV)
            
            // Check if anything has changed
            val user = getUserFromDb() ?: return@flow
            // Nothing is emitted when no user is stored or the value is unchanged, so the flow
            // completes empty, without even a Loading state.
            if (user.signatureLTV == signatureLTV) {
                return@flow
            }

            val userId = user.id
            emit(Resource.Loading())

            // The boolean is sent as the string "true" or "false".
            val signatureLtvMap = PatchRequestBody(attribute = "signatureLTV", value = signatureLTV.toString())
            val response = api.updateUser(userId, listOf(signatureLtvMap))

            // A 403 is checked before isSuccessful and reported as needing premium rather than as
            // a generic failure.
            if (response.code() == 403) {
                emit(Resource.Error(context.getString(R.string.update_feature_needs_premium, context.getString(R.string.signature_ltv))))
                emit(Resource.Loading(false))
                return@flow
            }

            if (response.isSuccessful) {
                emit(Resource.Loading(false))
                withContext(Dispatchers.IO) {
                    updateSignatureLtvInDb(signatureLTV)
                }
                // The user is read back after the write so Success carries the stored state; it
                // may hold null.
                val userFromDb = getUserFromDb()
                emit(Resource.Success(userFromDb?.toUser()))
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_update_signature_ltv)))
            }
        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_ltv)))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_ltv)))
        }
    }

}
