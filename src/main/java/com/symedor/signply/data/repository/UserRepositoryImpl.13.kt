package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.R
import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.service.AnalyticsService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class UserRepositoryImpl(
    private val context: Context,
    private val api: SignplyApi,
    private val analytics: AnalyticsService,
) : UserRepository {

    // Sends the Google Drive upload setting to the server and refreshes the local user.
    override fun updateUploadGoogleDrive(uploadGoogleDrive: Boolean): Flow<Resource<User>> = flow {
        try {
            // Logged before any check, so no-op and rejected calls are counted too.
            analytics.logSignSettings("upload_signed_google_drive", uploadGoogleDrive)
            // Without a stored user the flow completes silently, before any network call.
            val user = getUserFromDb() ?: return@flow

            // An unchanged value ends the flow with no emission at all, so collectors get no
            // Loading or Success for a no-op.
            if (user.uploadSignedDocumentGoogleDrive == uploadGoogleDrive) return@flow

            val userId = user.id
            val account = GoogleSignIn.getLastSignedInAccount(context)
            // Drive scope is only required when enabling; disabling always proceeds, even with no
            // signed-in account.
            if (uploadGoogleDrive && !GoogleSignIn.hasPermissions(account, Constants.GOOGLE_DRIVE_OAUTH_SCOPE)) {
                emit(Resource.Error("GoogleDriveErrorPermission"))
                return@flow
            }
            emit(Resource.Loading())

            val response = api.updateUser(
                id = userId,
                patchRequestBody = listOf(
                    PatchRequestBody(
                        path = "uploadSignedDocumentGoogleDrive",
                        value = uploadGoogleDrive.toString()
                    )
                )
            )

            // A 403 is read as a premium-only feature and is checked before the generic failure
            // branch.
            if (response.code() == 403) {
                val errorMessage = context.getString(
                    R.string.update_feature_needs_premium,
                    context.getString(R.string.save_on_google_drive)
                )
                emit(Resource.Error(errorMessage))
                emit(Resource.Loading(false))
                return@flow
            }

            if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_update_upload_google_drive)))
                return@flow
            }
            emit(Resource.Loading(false))

            // Nothing is emitted inside this block, since a flow may not emit from a switched
            // context.
            withContext(Dispatchers.IO) {
                updateUploadGoogleDriveInBackground(context, uploadGoogleDrive)
            }

            // Success can carry null if the user is gone after the update.
            val updatedUser = getUserFromDb()?.toUser()
            emit(Resource.Success(updatedUser))
        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_upload_google_drive)))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_upload_google_drive)))
        }
    }

}
