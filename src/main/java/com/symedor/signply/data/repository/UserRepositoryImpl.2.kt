package com.symedor.signply.data.repository

import android.content.Context
import android.net.ConnectivityManager
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import com.symedor.signply.R
import com.symedor.signply.data.local.NotificationDao
import com.symedor.signply.data.local.UserDao
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.model.RegisterActionDto
import com.symedor.signply.data.remote.model.RegisterActionDtoRequest
import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.service.AnalyticsService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class UserRepositoryImpl(
    private val context: Context,
    private val api: SignplyApi,
    private val preferences: Preferences,
    private val analytics: AnalyticsService,
    private val userDao: UserDao,
    private val notificationDao: NotificationDao,
) : UserRepository {
    override suspend fun signOut() {
        analytics.logSignOut()
        withContext(Dispatchers.IO) {
            userDao.deleteAll()
            userDao.deleteAllUserActions()
            notificationDao.deleteAll()
        }
        // Local rows and tokens are cleared before any Google or credential call, so a failure in
        // those calls still leaves the user signed out locally.
        preferences.saveAccessToken(null)
        preferences.saveRefreshToken(null)

        try {
            val credentialManager = CredentialManager.create(context)
            credentialManager.clearCredentialState(ClearCredentialStateRequest())
            val googleSignOptions =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(R.string.google_cloud_server_client_id))
                    .build()
            val googleSignInClient = GoogleSignIn.getClient(context, googleSignOptions)
            googleSignInClient.signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Google sign-out is attempted again even if clearing the credential state failed
        try {
            val googleSignOptions =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(R.string.google_cloud_server_client_id))
                    .build()
            val googleSignInClient = GoogleSignIn.getClient(context, googleSignOptions)
            googleSignInClient.signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun syncMessagingTokenIfNeeded(remoteMessagingToken: String?) {
        val localMessagingToken = preferences.getMessagingToken()
        // Pushes the local messaging token only when one exists and differs from the remote one; a
        // null remote token with a stored local token also triggers an update.
        if (localMessagingToken != remoteMessagingToken && localMessagingToken != null) {
            updateMessagingToken(localMessagingToken)
        }
    }

    private suspend fun syncUserActions() {
        // With no stored user nothing is sent and queued actions are kept.
        val user = withContext(Dispatchers.IO) { userDao.getUser() } ?: return
        val actions = withContext(Dispatchers.IO) { userDao.loadUserActions() }
        if (actions.isNotEmpty()) {
            val body = RegisterActionDtoRequest(
                actions.map { entity ->
                    RegisterActionDto(
                        entity.type,
                        entity.deviceUUID,
                        entity.createdAtUtc,
                        true
                    )
                }
            )
            // HTTP and I/O failures are only logged, and a non-successful response clears nothing,
            // so stored actions stay queued for a later sync. Other exception types propagate to
            // the caller.
            try {
                val response = api.registerActions(user.id, body)
                if (response.isSuccessful) {
                    withContext(Dispatchers.IO) {
                        userDao.clearSyncedUserActions()
                    }
                }
            } catch (e: HttpException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns false when the connectivity service is unavailable; a network still connecting
     * counts as available.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return false
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }
}
