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
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

class UserRepositoryImpl(
    private val context: Context,
    private val api: SignplyApi,
    private val analytics: AnalyticsService
) : UserRepository {

    override fun updateSignatureColor(signatureColor: String): Flow<Resource<User>> = flow {
        try {
            // This is logged before the unchanged check, so it fires even when nothing is sent.
            analytics.logSignSettings(
                paramName = "signature_color",
                value = signatureColor
            )
            // Read current value — skip the network call if unchanged
            val current = getUserFromDb()
            // An equal value ends the flow without emitting anything, not even Loading, so
            // collectors see only completion. A null stored user passes this check, since null
            // never equals the String.
            if (current?.signatureColor == signatureColor) return@flow

            // With no stored user the flow also completes silently, and no call is made.
            val userId = current?.id ?: return@flow

            emit(Resource.Loading())

            val response = api.updateUser(
                id = userId,
                body = listOf(PatchRequestBody(path = "signatureColor", value = signatureColor))
            )

            if (response.isSuccessful) {
                emit(Resource.Loading(false))
                // Save to DB after API success
                withContext(Dispatchers.IO) {
                    saveSignatureColor(signatureColor)
                }
                // Re-read after saving so Success carries the stored state; it holds null if no
                // row is found.
                val updated = getUserFromDb()?.toUser()
                emit(Resource.Success(updated))
            } else {
                // Server rejected the update — no DB change, emit error
                emit(Resource.Loading(false))
                emit(Resource.Error(message = context.getString(R.string.could_not_update_signature_color)))
            }
        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(message = context.getString(R.string.could_not_update_signature_color)))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(message = context.getString(R.string.could_not_update_signature_color)))
        }
    }
}
