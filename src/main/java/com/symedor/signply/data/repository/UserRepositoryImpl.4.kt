package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.R
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.service.AnalyticsService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class UserRepositoryImpl(
    private val context: Context,
    private val api: SignplyApi,
    private val preferences: Preferences,
    private val analytics: AnalyticsService
) : UserRepository {

    override fun getMicrosoftUrlAuthCode(): String =
        "https://login.microsoftonline.com/organizations/oauth2/v2.0/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=msauth://com.symedor.signply/YOUR_SIGNATURE_HASH&scope=openid%20profile%20email"

    override fun requestMicrosoftIdToken(code: String): Flow<Resource<String?>> = flow {
        try {
            emit(Resource.Loading())
            val tokenResponse = api.getMicrosoftToken(code)
            // The null check on body() is what keeps the !! below from throwing. The id token
            // itself may still be null.
            if (tokenResponse.isSuccessful && tokenResponse.body() != null) {
                emit(Resource.Success(tokenResponse.body()!!.idToken))
                return@flow
            } else {
                emit(
                    Resource.Error(
                        context.getString(R.string.microsoft_verification_error)
                    )
                )
                return@flow
            }

        } catch (e: IOException) {
            // Network and HTTP failures give the same message as an unsuccessful response.
            emit(
                Resource.Error(
                    context.getString(R.string.microsoft_verification_error)
                )
            )
            return@flow
        } catch (e: HttpException) {
            emit(
                Resource.Error(
                    context.getString(R.string.microsoft_verification_error)
                )
            )
            return@flow
        }
    }

    /**
     * The device counts as associated whenever an SFA URL is stored.
     */
    override fun isDeviceAssociatedWithSfa(): Boolean =
        preferences.getSfaUrl() != null

    override fun isRecentlyUpdatedFromV4(): Boolean {
        return preferences.getV4User(context) != null
    }

    override suspend fun getLastGoogleSignedInAccount(): GoogleSignInAccount? {
        return GoogleSignIn.getLastSignedInAccount(context)
    }

    override fun updateUsername(firstName: String, surname: String): Flow<Resource<User?>> = flow {
        try {
            // Logged before any check, so it is recorded even when nothing changes or no user is
            // stored.
            analytics.logUsernameUpdated()
            // With no stored user or no user id, the flow completes without emitting anything, so
            // collectors see no Loading or Error.
            val user = getUserFromDb() ?: return@flow
            val userId = user.id ?: return@flow
            // Each field is sent as its own PATCH and only when it differs, so a failed username
            // update does not stop the surname update.
            if (user.username != firstName) {
                emit(Resource.Loading())
                val request = PatchRequestBody(path = "username", value = firstName)
                val response = api.updateUser(userId, listOf(request))
                if (!response.isSuccessful) {
                    emit(
                        Resource.Error(
                            context.getString(R.string.could_not_update_username)
                        )
                    )
                } else {
                    // The local copy changes only after the server accepts the patch, so the two
                    // never disagree on success.
                    withContext(Dispatchers.IO) {
                        updateUsernameInDb(firstName)
                    }
                }
            }
            if (user.surname !=  surname) {
                    emit(Resource.Loading())
                    val request = PatchRequestBody(path = "surname", value = surname)
                    val response = api.updateUser(userId, listOf(request))
                    if (!response.isSuccessful) {
                        emit(
                            Resource.Error(
                                context.getString(R.string.could_not_update_username)
                            )
                        )
                    } else {
                        withContext(Dispatchers.IO) {
                            updateSurnameInDb(surname)
                        }
                    }
            }
            // Clears the loading state once both fields are handled, including when neither field
            // changed.
            emit(Resource.Loading(false))
        } catch (e: IOException) {
            // Loading is cleared before the error so the UI does not stay in a loading state.
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    context.getString(R.string.could_not_update_username)
                )
            )
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    context.getString(R.string.could_not_update_username)
                )
            )
        }
    }
}
