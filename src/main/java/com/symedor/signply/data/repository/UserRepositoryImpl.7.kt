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
    private val api: SignplyApi,
    private val context: Context,
    private val analytics: AnalyticsService,
) : UserRepository {

    // Updates the signature box type of the stored user, emitting loading and result states.
    override fun updateSignatureBoxType(signatureBoxType: String): Flow<Resource<User>> = flow {
        try {
            // Logged before the no-change check, so every call is recorded even when nothing is
            // sent.
            analytics.logSignSettings("signature_box_type", signatureBoxType)
            val localUser = getUserFromDb()
            // An unchanged value ends the flow with no emission at all, so collectors get neither
            // Loading nor a result.
            if (localUser?.signatureBoxType == signatureBoxType) return@flow
            // Without a stored user the flow also completes silently, before any request is made.
            val id = localUser?.id ?: return@flow
            emit(Resource.Loading())
            val remoteResponse = api.updateUser(
                id = id,
                request = listOf(
                    PatchRequestBody(
                        value = signatureBoxType,
                        path = "signatureBoxType"
                    )
                )
            )
            if (remoteResponse.isSuccessful) {
                // Loading is cleared before every result state is emitted.
                emit(Resource.Loading(false))
                withContext(Dispatchers.IO) {
                    saveSignatureBoxType(signatureBoxType)
                }
                // The user is read back from storage after saving, so Success carries the stored
                // row, or null if none is found.
                val userDb = getUserFromDb()
                emit(Resource.Success(userDb?.toUser()))
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_update_signature_box_ratio)))
            }
        } catch (_: IOException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_box_ratio)))
        } catch (_: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_box_ratio)))
        }
    }
}
