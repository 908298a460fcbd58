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

/*
 * This file shows part of the class UserRepositoryImpl. This part holds the
 * flow that updates the signature user certificate flag of the stored user
 * and reports its progress and result. Members used here and declared in
 * other parts of the class include:
 *
 *   private suspend fun getUserFromDb(): UserEntity?
 */
class UserRepositoryImpl(
    private val context: Context,
    private val api: SignplyApi,
    private val analytics: AnalyticsService,
) : UserRepository {

    /**
     * Nothing runs until collected. With no stored user, or with the flag already at the requested
     * value, the flow completes without emitting any Resource.
     */
    override fun updateSignatureUserCertificate(
        signatureUserCertificate: Boolean
    ): Flow<Resource<User?>> = flow {
        try {
            // Logged before the early returns, so every request is recorded even when no update is
            // sent.
            analytics.logSignSettings("update_user_certificate", signatureUserCertificate)
            val user = getUserFromDb() ?: return@flow
            if (user.signatureUserCertificateActivated == signatureUserCertificate) {
                return@flow
            }

            val userId = user.id

            // Loading is emitted only once a request will actually be made.
            emit(Resource.Loading())

            val response = api.updateUser(userId, listOf(PatchRequestBody(
                path = "signatureUserCertificateActivated",
                value = signatureUserCertificate.toString(),
            )))

            // A 403 gets a premium-feature message instead of the generic failure text.
            if (response.code() == 403) {
                val message = context.getString(R.string.update_feature_needs_premium, context.getString(R.string.certificate_user))
                emit(Resource.Error(message = message))
                emit(Resource.Loading(false))
                return@flow
            } else if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                val message = context.getString(R.string.could_not_update_signature_user_certificate)
                emit(Resource.Error(message = message))
                return@flow
            }

            emit(Resource.Loading(false))
            // The local store changes only after the server accepted the update, so any failure
            // leaves the stored flag as it was.
            withContext(Dispatchers.IO) {
                userDao.updateSignatureUserCertificate(signatureUserCertificate)
            }
            // Success carries the user re-read from the database, which may be null.
            emit(Resource.Success(getUserFromDb()?.toUser()))

        } catch (e: IOException) {
            emit(Resource.Loading(false))
            val message = context.getString(R.string.could_not_update_signature_user_certificate)
            emit(Resource.Error(message = message))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            val message = context.getString(R.string.could_not_update_signature_user_certificate)
            emit(Resource.Error(message = message))
        }
    }
}
