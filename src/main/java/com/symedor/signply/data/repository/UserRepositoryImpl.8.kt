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

    // Logs the new thickness, sends it to the API, updates the local copy and
    // emits the resulting loading, success or error states. Emits nothing when
    // the value is unchanged or there is no stored user id.
    override fun updateSignatureThickness(signatureThickness: String): Flow<Resource<User>> = flow {
        try {
            // Logging runs before the unchanged and missing-user checks, so the setting is
            // recorded even when nothing is sent.
            analytics.logSignSettings("signature_thickness", signatureThickness)
            val user = getUserFromDb()
            // With no stored user the left side is null, so this never matches and the next line
            // ends the flow instead.
            if (user?.signatureThickness == signatureThickness) return@flow
            val userId = user?.id ?: return@flow
            emit(Resource.Loading())
            val patchRequestBody = listOf(
                PatchRequestBody(
                    path = "signatureThickness",
                    value = signatureThickness
                )
            )
            val response = api.updateUser(userId, patchRequestBody)
            if (response.isSuccessful) {
                // Loading(false) always comes before the outcome so collectors can stop showing
                // progress first.
                emit(Resource.Loading(false))
                withContext(Dispatchers.IO) {
                    updateSignatureThicknessLocally(signatureThickness)
                }
                // The user is read again so the emitted value reflects the local write; if that
                // read gives null, Success carries null.
                val remoteUser = getUserFromDb()
                emit(Resource.Success(remoteUser?.toUser()))
            } else {
                emit(Resource.Loading(false))
                emit(
                    Resource.Error(context.getString(R.string.could_not_update_signature_thickness))
                )
                return@flow
            }
        } catch (ex: IOException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_thickness)))
        } catch (ex: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_thickness)))
        }
    }

}
