package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.R
import com.symedor.signply.data.local.AppDatabase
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

// This file shows part 10 of 18 of the class UserRepositoryImpl. This part holds the
// flow that updates the signature custom text and request flag of the user and reports progress.
// Members used here, declared in other parts:
//   private suspend fun getUserFromDb(): UserEntity?
class UserRepositoryImpl(
    private val context: Context,
    private val api: SignplyApi,
    private val appDatabase: AppDatabase,
    private val analytics: AnalyticsService
) : UserRepository {
    private val dao = appDatabase.userDao()

    override fun updateSignatureCustomText(
        requestCustomText: Boolean,
        customText: String
    ): Flow<Resource<User>> = flow {
        try {
            // Both settings are logged before the unchanged check, so they are logged even when no
            // request is sent.
            analytics.logSignSettings("signature_custom_text", customText)
            analytics.logSignSettings("request_custom_text", requestCustomText)

            val userEntity = getUserFromDb()
            if (userEntity == null) {
                // With no stored user, the flow completes empty, since there is no id to patch.
                return@flow
            } else if (userEntity.signatureCustomText == customText &&
                userEntity.signatureRequestCustomText == requestCustomText
            ) {
                // When both values already match the stored user, the flow completes without
                // emitting anything, so collectors see no Loading, Success or Error.
                return@flow
            }

            emit(Resource.Loading())
            // Both fields go in one patch, so the server gets them in a single request.
            val body = listOf(
                PatchRequestBody(
                    path = "signatureCustomText",
                    value = customText
                ),
                PatchRequestBody(
                    path = "signatureRequestCustomText",
                    value = requestCustomText.toString()
                )
            )
            val response = api.updateUser(id = userEntity.id, body = body)
            // A 403 is checked before isSuccessful so it gets the premium message instead of the
            // generic one. Here Error is emitted before Loading(false).
            if (response.code() == 403) {
                emit(
                    Resource.Error(
                        context.getString(
                            R.string.update_feature_needs_premium,
                            context.getString(R.string.watermark)
                        )
                    )
                )
                emit(Resource.Loading(false))
                return@flow
            } else if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                emit(
                    Resource.Error(
                        message = context.getString(R.string.could_not_update_signature_watermark)
                    )
                )
                return@flow
            } else {
                emit(Resource.Loading(false))
                // The local row is written only after the server accepts the patch, so the cache
                // never holds values the server rejected.
                withContext(Dispatchers.IO) {
                    saveSignatureCustomText(
                        userDao = dao,
                        requestCustomText = requestCustomText,
                        customText = customText
                    )
                }
            }
            // Re-read from the database so the emitted User reflects the saved row. Data is null
            // if the row is gone.
            emit(Resource.Success(data = getUserFromDb()?.toUser()))
        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_update_signature_watermark)
                )
            )
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_update_signature_watermark)
                )
            )
        }
    }

}
