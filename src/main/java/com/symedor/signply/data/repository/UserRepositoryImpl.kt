/*
 * Implements the user repository on top of a local database (user and notification DAOs), two
 * Retrofit APIs, stored preferences and an analytics service. Sign-in trades a Google ID token for
 * access and refresh tokens through legacyApi, stores them, fetches the full user from api and
 * saves it locally. Most later operations read the single stored user through getUserFromDb to get
 * its id, skip the call when the value is unchanged, send a PATCH, and on success update the local
 * row and re-read it. Results come back as cold Flows of Resource values (Loading, Success,
 * Error); blocking database work runs in withContext(Dispatchers.IO) while every emit stays
 * outside it. signOut wipes local data and tokens and is also the fallback when sign-in or a
 * refresh fails, so a stored user must exist, normally after signIn, before the update methods
 * emit anything.
 */
package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.R
import com.symedor.signply.data.local.SignplyDatabase
import com.symedor.signply.data.mapper.toUserEntity
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.SignplyLegacyApi
import com.symedor.signply.data.remote.model.SignInRequest
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.service.AnalyticsService
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import retrofit2.HttpException
import android.net.ConnectivityManager
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import com.symedor.signply.data.local.NotificationDao
import com.symedor.signply.data.local.UserDao
import com.symedor.signply.data.remote.model.RegisterActionDto
import com.symedor.signply.data.remote.model.RegisterActionDtoRequest
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import java.net.SocketTimeoutException
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.data.mapper.toNotificationEntity
import com.symedor.signply.data.mapper.toUserNotification
import com.symedor.signply.data.remote.model.SubscriptionCodeRequest
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.domain.model.UserNotification
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.symedor.signply.data.local.UserEntity
import com.symedor.signply.domain.util.versionName

/**
 * Every network method catches only IOException and HttpException (Retrofit throws the latter for
 * non-2xx replies when a call returns the body directly); any other exception reaches whoever
 * collects the returned flow.
 */
class UserRepositoryImpl @Inject constructor(
    internal val context: Context,
    private val api: SignplyApi,
    private val legacyApi: SignplyLegacyApi,
    db: SignplyDatabase,
    private val preferences: Preferences,
    private val analytics: AnalyticsService,
) : UserRepository {

    /**
     * The DAOs are internal because helpers such as updateUsernameFirstName and
     * GetUserNotification are given this repository instance, not the DAOs themselves.
     */
    internal val userDao = db.userDao
    internal val notificationDao = db.notificationDao

    /**
     * A hot copy of the DAO's user stream. Upstream collection runs in its own IO scope with a
     * SupervisorJob, starts with the first subscriber, stops 5000 ms after the last one leaves,
     * and holds null until the first row arrives.
     */
    private val _userFlow: StateFlow<User?> =
        userDao.getUserFlow()
            .map { it?.toUser() }
            .stateIn(
                scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = null
            )

    /**
     * Each read of this property builds a new cold flow from the DAO, separate from _userFlow, so
     * every collector runs its own query and mapping.
     */
    override val userFlow: Flow<User?>
        get() = userDao.getUserFlow().map { it?.toUser() }

    /**
     * Emits Loading, then Loading(false) and Success once the user is stored. On an IO or HTTP
     * failure it first calls signOut, so tokens saved partway through are discarded, then emits
     * Loading(false) and a localized error.
     */
    override fun signIn(idToken: String): Flow<Resource<Unit>> = flow {
        try {
            // The sign-in attempt is logged before any network call, so failed attempts are
            // counted too.
            analytics.logSignIn()
            emit(Resource.Loading())

            // language falls back to "en" only when resources or the locale itself is null.
            val locale = context.resources?.configuration?.locale
            val language = locale?.language ?: "en"
            val country = context.resources.configuration.locale.country

            // The legacy endpoint turns the Google ID token into the backend's own tokens and the
            // user id that the next call needs.
            val signInResponse = legacyApi.signIn(
                body = SignInRequest(
                    jwt = idToken,
                    country = country!!,
                    language = language,
                )
            )

            // The tokens are saved before api.getUser, which may depend on them to authenticate.
            preferences.saveAccessToken(signInResponse.token)
            preferences.saveRefreshToken(signInResponse.refreshToken)

            // The full profile is fetched separately because the sign-in response is used here
            // only for tokens and the id.
            val user = api.getUser(signInResponse.id).toUserEntity()

            withContext(Dispatchers.IO) {
                saveUserEntity(user)
            }

            // Runs after the row is saved, because updateMessagingToken reads the user id back
            // from the database.
            syncMessagingTokenIfNeeded(user.messagingToken)

            emit(Resource.Loading(false))
            emit(Resource.Success(Unit))
        } catch (e: IOException) {
            // signOut clears the database and both tokens, so a half-finished sign-in leaves no
            // session behind.
            signOut()
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_sign_in)))
            return@flow
        } catch (e: HttpException) {
            signOut()
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_sign_in)))
            return@flow
        }
    }

    /**
     * Wipes the local user, queued user actions and notifications, clears both tokens, then signs
     * out of Credential Manager and Google. Local state is cleared first, so a failure in the
     * platform calls cannot leave a signed-in local session.
     */
    override suspend fun signOut() {
        analytics.logSignOut()
        // The three deletes run on the IO dispatcher together, before the tokens are cleared.
        withContext(Dispatchers.IO) {
            userDao.deleteAll()
            userDao.deleteAllUserActions()
            notificationDao.deleteAll()
        }
        // Passing null to both token setters is how the session is cleared; refreshUserIfLogged
        // later treats a null access token as signed out.
        preferences.saveAccessToken(null)
        preferences.saveRefreshToken(null)

        try {
            // clearCredentialState suspends, and any exception it throws skips the Google sign-out
            // in this block; the catch only prints the stack trace.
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

    /**
     * Pushes the device's stored messaging token to the server only when one exists and differs
     * from the server's. Example: local "abc" and remote null sends "abc"; local null sends
     * nothing; local "abc" and remote "abc" sends nothing.
     */
    private suspend fun syncMessagingTokenIfNeeded(remoteMessagingToken: String?) {
        val localMessagingToken = preferences.getMessagingToken()
        if (localMessagingToken != remoteMessagingToken && localMessagingToken != null) {
            updateMessagingToken(localMessagingToken)
        }
    }

    /**
     * Uploads locally queued user actions in one request and deletes them only after a successful
     * response. With no stored user or no queued actions it returns without any network call.
     */
    private suspend fun syncUserActions() {
        val user = withContext(Dispatchers.IO) { userDao.getUser() } ?: return
        val actions = withContext(Dispatchers.IO) { loadUserActions() }
        if (actions.isNotEmpty()) {
            // Each queued entity becomes a DTO carrying its type, device UUID and UTC creation
            // time, with the fourth argument fixed to true for every action.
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
            // A failed or non-successful upload leaves the actions in the database, so the next
            // sync sends them again.
            try {
                val response = api.registerActions(user.id, body)
                if (response.isSuccessful) {
                    withContext(Dispatchers.IO) {
                        deleteUserActions()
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
     * Returns false when the connectivity service is unavailable or there is no active network;
     * otherwise reports isConnectedOrConnecting, so a network that is still connecting counts as
     * available.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return false
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Refreshes the stored user from the server when a user row and an access token both exist;
     * otherwise the flow ends without emitting. When offline or on a socket timeout it logs a
     * bypassed sync and reports Success with no network change, so callers can move on with the
     * cached user.
     */
    override fun refreshUserIfLogged(): Flow<Resource<Unit>> = flow {
        try {
            // Both checks return silently; a collector sees the flow complete with no values.
            val currentUser = getUserFromDb() ?: return@flow
            // Only refresh when a session token is stored
            preferences.getAccessToken() ?: return@flow

            if (!isNetworkAvailable()) {
                analytics.logBypassUserSync()

                emit(Resource.Loading(false))
                emit(Resource.Success(Unit))
                return@flow
            }

            emit(Resource.Loading(true))
            // Queued actions are uploaded before the user is fetched, so the fetched profile
            // reflects them; the upload swallows its own network errors.
            syncUserActions()
            // A null body, for example from a non-2xx response, is treated as an invalid session
            // and signs the user out.
            val userResponse = api.getUserWithResponse(userId = currentUser.id).body()
            if (userResponse == null) {
                emit(Resource.Loading(false))
                signOut()
                emit(Resource.Loading(false))
                return@flow
            }

            val updatedEntity = userResponse.toUserEntity()
            withContext(Dispatchers.IO) {
                saveUserEntity(updatedEntity)
            }

            // The messaging token is compared against the freshly saved server value.
            syncMessagingTokenIfNeeded(updatedEntity.messagingToken)

            emit(Resource.Loading(false))
            emit(Resource.Loading(false))
            emit(Resource.Success(Unit))
        } catch (_: SocketTimeoutException) {
            analytics.logBypassUserSync()

            emit(Resource.Loading(false))
            emit(Resource.Success(Unit))
        } catch (e: IOException) {
            e.printStackTrace()
            emit(Resource.Loading(false))
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(Resource.Loading(false))
        }
    }

    /**
     * Prefixes microsoftLoginHost to a fixed authorize path and query string asking for an
     * authorization code with the openid, profile and email scopes.
     */
    override fun getMicrosoftUrlAuthCode(): String =
        microsoftLoginHost + "organizations/oauth2/v2.0/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=msauth://com.symedor.signply/YOUR_SIGNATURE_HASH&scope=openid%20profile%20email"

    /**
     * Emits Loading, then hands this flow's collector to requestMicrosoftIdTokenFlow, which emits
     * the rest; IO or HTTP failures during the exchange become a localized verification error.
     */
    override fun requestMicrosoftIdToken(code: String): Flow<Resource<String>> = flow {
        try {
            emit(Resource.Loading())
            // The code is exchanged with Microsoft's token endpoint; that call emits the outcome.
            requestMicrosoftIdTokenFlow(code, this)
        } catch (e: IOException) {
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
     * True whenever an SFA URL has been stored in preferences, whatever its value.
     */
    override fun isDeviceAssociatedWithSfa(): Boolean =
        preferences.getSfaUrl() != null

    /**
     * True when preferences can produce a stored V4 user for this context.
     */
    override fun isRecentlyUpdatedFromV4(): Boolean {
        return preferences.getV4User(context) != null
    }

    /**
     * Returns null when no Google account has signed in on this device.
     */
    override suspend fun getLastGoogleSignedInAccount(): GoogleSignInAccount? {
        return GoogleSignIn.getLastSignedInAccount(context)
    }

    /**
     * Patches the first name and surname with separate requests, each only when it differs from
     * the stored user. Example: stored "Ana Ruiz" and input ("Ana", "Gil") sends only the surname
     * patch. If the first request fails, the Error is emitted and the surname is still attempted.
     */
    override fun updateUsername(firstName: String, surname: String): Flow<Resource<User?>> = flow {
        try {
            analytics.logUsernameUpdated()
            val user = getUserFromDb() ?: return@flow
            val userId = user.id ?: return@flow
            // The first name is compared with and stored into the username field.
            if (user.username != firstName) {
                emit(Resource.Loading())
                val request = PatchRequestBody(path = "username", value = firstName)
                val response = api.updateUser(userId, listOf(request))
                // On a rejected patch the local row stays unchanged; the Error is emitted without
                // ending the loading state until the final Loading(false).
                if (!response.isSuccessful) {
                    emit(
                        Resource.Error(
                            context.getString(R.string.could_not_update_username)
                        )
                    )
                } else {
                    // The local first name is written only after the server accepts it, keeping
                    // the database in step with the server.
                    withContext(Dispatchers.IO) {
                        updateUsernameFirstName(this@UserRepositoryImpl, firstName)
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
                            updateUsernameSurname(this@UserRepositoryImpl, surname)
                        }
                    }
            }
            // A single Loading(false) closes both updates. When neither value changed it is the
            // only emission.
            emit(Resource.Loading(false))
        } catch (e: IOException) {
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

    /**
     * Changes the subscription code on the server, then fetches and saves the whole user, because
     * a new code can change more than the code field. Emits nothing when the code is unchanged or
     * no user is stored, and only Loading(false), with no Error, when the request fails.
     */
    override fun updateUserKey(userKey: String): Flow<Resource<User>> = flow {
        try {
            val backupEntity = getUserFromDb()
            // Nothing to do when the stored key already matches
            if (backupEntity != null && backupEntity.subscriptionCode == userKey) return@flow

            // Reached with a null backupEntity only when no user is stored, which ends the flow
            // here.
            val id = backupEntity?.id ?: return@flow

            emit(Resource.Loading())
            val response = api.updateSubscriptionCode(id, SubscriptionCodeRequest(userKey))
            // A rejected code produces no Error value; collectors see only the loading state
            // ending.
            if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                return@flow
            }

            // The full profile is re-read from the server rather than patched locally.
            val remoteUser = api.getUser(id)
            val entity = remoteUser.toUserEntity()
            withContext(Dispatchers.IO) {
                saveUserEntity(entity)
            }

            // Success comes before Loading(false) here, the opposite order to the setting updates
            // below.
            emit(Resource.Success(entity.toUser()))
            emit(Resource.Loading(false))
        } catch (_: IOException) {
            emit(Resource.Loading(false))
        } catch (_: HttpException) {
            emit(Resource.Loading(false))
        }
    }

    // Patches the company on the server only when it differs from the stored user, then
    // refreshes the local copy. Network failures just end the loading state.
    override fun updateCompany(company: String): Flow<Resource<User>> = flow {
        try {
            val current = getUserFromDb()
            // When no user is stored, current?.company is null, so this check fails and the next
            // line ends the flow.
            if (current?.company == company) return@flow
            val id = current?.id ?: return@flow
            emit(Resource.Loading())

            val response = api.updateUser(
                id,
                listOf(PatchRequestBody(path = "company", value = company))
            )
            if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                return@flow
            }
            // The server copy is re-fetched and saved whole instead of changing only the company
            // column.
            val refreshed = api.getUser(current.id).toUserEntity()
            withContext(Dispatchers.IO) { saveUserEntity(refreshed) }
            emit(Resource.Success(refreshed.toUser()))
            emit(Resource.Loading(false))
        } catch (e: IOException) {
            emit(Resource.Loading(false))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
        }
    }

    // Updates the signature box type of the stored user, emitting loading and result states.
    override fun updateSignatureBoxType(signatureBoxType: String): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("signature_box_type", signatureBoxType)
            val localUser = getUserFromDb()
            // With no stored user the comparison is null against a non-null string, so execution
            // reaches the id check, which ends the flow.
            if (localUser?.signatureBoxType == signatureBoxType) return@flow
            val id = localUser?.id ?: return@flow
            emit(Resource.Loading())
            val remoteResponse = api.updateUser(
                id = id,
                body = listOf(
                    PatchRequestBody(
                        value = signatureBoxType,
                        path = "signatureBoxType"
                    )
                )
            )
            // On success only the box-type column is changed locally; the rest of the row is not
            // refreshed from the server.
            if (remoteResponse.isSuccessful) {
                emit(Resource.Loading(false))
                withContext(Dispatchers.IO) {
                    saveSignatureBoxType(signatureBoxType)
                }
                // The row is re-read after the write, so Success carries the stored state; its
                // data is null if the row is gone by then.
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

    // Logs the new thickness, sends it to the API, updates the local copy and
    // emits the resulting loading, success or error states. Emits nothing when
    // the value is unchanged or there is no stored user id.
    override fun updateSignatureThickness(signatureThickness: String): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("signature_thickness", signatureThickness)
            val user = getUserFromDb()
            // Same skip rule as the other settings: an equal stored value or a missing user emits
            // nothing and makes no request.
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
                emit(Resource.Loading(false))
                withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher while the emits stay on the flow's own context,
                    // which the flow builder requires.
                    updateSignatureThicknessLocally(signatureThickness)
                }
                // Re-reading the row means Success reflects the database, not just the value sent.
                val userFromDb = getUserFromDb()
                emit(Resource.Success(userFromDb?.toUser()))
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

    /**
     * Same pattern as the other settings: log, skip if unchanged, patch, then update the local
     * column and emit the re-read user, or emit a localized error on rejection or a network
     * failure.
     */
    override fun updateSignatureColor(signatureColor: String): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings(
                setting = "signature_color",
                value = signatureColor
            )
            // Read current value — skip the network call if unchanged
            val current = getUserFromDb()
            if (current?.signatureColor == signatureColor) return@flow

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
                // Null if the row disappeared between the write and this read.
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

    /**
     * Sends the custom text and its request flag together in one PATCH, and skips the call only
     * when both already match the stored user. A 403 is reported as a premium-only feature named
     * by the watermark string.
     */
    override fun updateSignatureCustomText(
        requestCustomText: Boolean,
        customText: String
    ): Flow<Resource<User>> = flow {
        try {
            // Both values are logged on every call, including calls that end up making no request.
            analytics.logSignSettings("signature_custom_text", customText)
            analytics.logSignSettings("request_custom_text", requestCustomText)

            val userEntity = getUserFromDb()
            // A missing user ends the flow with no emissions, the same as an unchanged pair.
            if (userEntity == null) {
                return@flow
            } else if (userEntity.signatureCustomText == customText &&
                userEntity.signatureRequestCustomText == requestCustomText
            ) {
                return@flow
            }

            emit(Resource.Loading())
            // Both operations go in one request body, so the server accepts or rejects them
            // together; the boolean is sent as "true" or "false".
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
            // 403 is checked before isSuccessful because it needs its own message; other non-2xx
            // codes get the generic watermark error.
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
                withContext(Dispatchers.IO) {
                    saveSignatureCustomText(
                        requestCustomText = requestCustomText,
                        customText = customText
                    )
                }
            }
            // Reached only in the success branch, since both error branches return first.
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

    /**
     * Toggles signing on all pages, a premium-gated setting: 403 yields the premium message naming
     * this feature, other failures a generic error, and success updates the local column and emits
     * the re-read user.
     */
    override fun updateSignAllPages(signAllPages: Boolean): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("sign_all_pages", signAllPages)
            // A missing user or an unchanged flag ends the flow before any emission or request.
            val user = getUserFromDb() ?: return@flow
            if (user.signAllPages == signAllPages) return@flow

            val userId = user.id

            emit(Resource.Loading())
            val response = api.updateUser(
                id = userId,
                body = listOf(PatchRequestBody(path = "signAllPages", value = signAllPages.toString()))
            )

            // This branch emits the premium error and returns without a Loading(false).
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

            // The local column changes only after the server accepted the value.
            withContext(Dispatchers.IO) {
                updateSignAllPagesLocal(signAllPages)
            }

            val updatedUser = getUserFromDb()
            emit(Resource.Success(updatedUser?.toUser()))

        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_sign_all_pages)))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_sign_all_pages)))
        }
    }

    /**
     * Same flow as the other premium-gated settings, with the local write going straight to
     * userDao rather than through a helper.
     */
    override fun updateActionAfterSigning(actionAfterSigning: String): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("action_after_signing", actionAfterSigning)

            val userEntity = getUserFromDb()
            // already up to date
            if (userEntity?.actionAfterSigning == actionAfterSigning) return@flow

            val userId = userEntity?.id ?: return@flow

            emit(Resource.Loading())

            val patchRequestBody = PatchRequestBody(
                path = "actionAfterSigning",
                value = actionAfterSigning
            )

            // Update remote API first
            val response = api.updateUser(userId, listOf(patchRequestBody))

            // A 403 emits the premium error first and Loading(false) second, the opposite order to
            // the generic failure below.
            if (response.code() == 403) {
                val featureName = context.getString(R.string.action_after_sign)
                emit(Resource.Error(context.getString(R.string.update_feature_needs_premium, featureName)))
                emit(Resource.Loading(false))
                return@flow
            }

            if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                emit(Resource.Error(message = context.getString(R.string.could_not_update_action_after_signing)))
                return@flow
            }

            emit(Resource.Loading(false))

            // Update local database
            withContext(Dispatchers.IO) {
                // Updates only the action column; the success value is then re-read from the
                // database.
                userDao.updateActionAfterSigning(actionAfterSigning)
            }

            val updatedUserEntity = getUserFromDb()
            emit(Resource.Success(updatedUserEntity?.toUser()))

        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_update_action_after_signing),
                )
            )
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_update_action_after_signing),
                )
            )
        }
    }

    // Sends the Google Drive upload setting to the server and refreshes the local user.
    override fun updateUploadGoogleDrive(uploadGoogleDrive: Boolean): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("upload_signed_google_drive", uploadGoogleDrive)
            val user = getUserFromDb() ?: return@flow

            if (user.uploadSignedDocumentGoogleDrive == uploadGoogleDrive) return@flow

            val userId = user.id
            // The Drive scope is checked only when enabling upload; turning it off never needs the
            // permission.
            val account = GoogleSignIn.getLastSignedInAccount(context)
            // The permission error is emitted before any Loading state and no request is sent,
            // with Constants.GOOGLE_DRIVE_ERROR_PERMISSION used directly as the message.
            if (uploadGoogleDrive && !GoogleSignIn.hasPermissions(account, Constants.GOOGLE_DRIVE_OAUTH_SCOPE)) {
                emit(Resource.Error(Constants.GOOGLE_DRIVE_ERROR_PERMISSION))
                return@flow
            }
            emit(Resource.Loading())

            val response = api.updateUser(
                id = userId,
                body = listOf(
                    PatchRequestBody(
                        path = "uploadSignedDocumentGoogleDrive",
                        value = uploadGoogleDrive.toString()
                    )
                )
            )

            // 403 means the plan lacks Drive saving; the message names the feature through the
            // save_on_google_drive string.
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

            // The new flag is written locally only after the server accepted it; the emitted user
            // is then read back from the database.
            withContext(Dispatchers.IO) {
                updateUploadGoogleDriveInBackground(uploadGoogleDrive)
            }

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

    /**
     * Toggles the LTV signature setting: unchanged or missing user emits nothing, 403 gives the
     * premium message, other failures the generic LTV error, and success writes the column and
     * emits the re-read user.
     */
    override fun updateSignatureLTV(signatureLTV: Boolean): Flow<Resource<User>> = flow {
        try {
            analytics.logSignSettings("signature_ltv", signatureLTV)
            
            // Check if anything has changed
            val user = getUserFromDb() ?: return@flow
            if (user.signatureLTV == signatureLTV) {
                return@flow
            }

            val userId = user.id
            emit(Resource.Loading())

            val patchRequestBody = PatchRequestBody(path = "signatureLTV", value = signatureLTV.toString())
            val response = api.updateUser(userId, listOf(patchRequestBody))

            // The premium case emits Error then Loading(false) and returns before the success
            // check.
            if (response.code() == 403) {
                emit(Resource.Error(context.getString(R.string.update_feature_needs_premium, context.getString(R.string.signature_ltv))))
                emit(Resource.Loading(false))
                return@flow
            }

            if (response.isSuccessful) {
                emit(Resource.Loading(false))
                // The local column is set only on a 2xx response.
                withContext(Dispatchers.IO) {
                    updateSignatureLtvInDb(signatureLTV)
                }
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

    /**
     * Toggles the GPS signature setting with the same skip, premium and error handling as the
     * other boolean settings; the result type allows a null user.
     */
    override fun updateSignatureGPS(signatureGPS: Boolean): Flow<Resource<User?>> = flow {
        try {
            analytics.logSignSettings("signature_gps", signatureGPS)
            val user = getUserFromDb() ?: return@flow
            if (user.signatureGPS == signatureGPS) return@flow

            emit(Resource.Loading())
            val response = api.updateUser(
                id = user.id,
                body = listOf(PatchRequestBody(path = "signatureGPS", value = signatureGPS.toString()))
            )

            // A 403 means the account's plan does not include this feature
            if (response.code() == 403) {
                emit(Resource.Error(context.getString(R.string.update_feature_needs_premium, context.getString(R.string.signature_gps))))
                return@flow
            }

            // The 403 branch above returns without Loading(false), so only the remaining outcomes
            // end the loading state here.
            if (response.isSuccessful) {
                emit(Resource.Loading(false))
                withContext(Dispatchers.IO) { updateSignatureGpsInDb(signatureGPS) }
                emit(Resource.Success(getUserFromDb()?.toUser()))
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_update_signature_gps)))
            }
        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_gps)))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_gps)))
        }
    }

    /**
     * Turns the user's own signing certificate on or off; the stored
     * signatureUserCertificateActivated flag decides whether a request is needed at all.
     */
    override fun updateSignatureUserCertificate(
        signatureUserCertificate: Boolean
    ): Flow<Resource<User?>> = flow {
        try {
            analytics.logSignSettings("update_user_certificate", signatureUserCertificate)
            val user = getUserFromDb() ?: return@flow
            if (user.signatureUserCertificateActivated == signatureUserCertificate) {
                return@flow
            }

            val userId = user.id

            emit(Resource.Loading())

            val response = api.updateUser(userId, listOf(PatchRequestBody(
                path = "signatureUserCertificateActivated",
                value = signatureUserCertificate.toString(),
            )))

            // 403 and other non-2xx codes both return before the local write, each with its own
            // message.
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
            withContext(Dispatchers.IO) {
                // The DAO is called directly, and the emitted user is read back afterwards.
                userDao.updateSignatureUserCertificate(signatureUserCertificate)
            }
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

    /**
     * Sends the token in a PATCH and stores it locally only on a 2xx response. It emits and
     * returns nothing, and network failures are only printed, so callers cannot tell whether it
     * succeeded; a later sign-in or refresh tries again through syncMessagingTokenIfNeeded.
     */
    override suspend fun updateMessagingToken(messagingToken: String) {
        try {
            // Without a stored user there is no id to patch, so nothing is sent.
            val user = getUserFromDb() ?: return

            val userId = user.id
            val update = listOf(
                PatchRequestBody(
                    path = "messagingToken",
                    value = messagingToken
                )
            )

            val response = api.updateUser(userId, update)

            if (response.isSuccessful) {
                withContext(Dispatchers.IO) {
                    updateLocalMessagingToken(messagingToken)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: HttpException) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the user's notifications, hands the response to GetUserNotification, then reads the
     * list back through GetUserNotificationList and emits it, so Success carries what the database
     * returns after the write rather than the raw response.
     */
    override fun getUserNotification(): Flow<Resource<List<UserNotification>>> = flow {
        try {

            val user = getUserFromDb() ?: return@flow

            emit(Resource.Loading())

            val userId = user.id

            // Unlike updateUser, a failure here reaches the catch blocks as an exception rather
            // than as a response code.
            val response = api.getUserNotifications(userId)

            // Both helpers are constructed with this repository and invoked with (); they run one
            // after the other on the IO dispatcher, write first, read second.
            withContext(Dispatchers.IO) {
                GetUserNotification(this@UserRepositoryImpl, response)()
            }

            val result = withContext(Dispatchers.IO) {
                GetUserNotificationList(this@UserRepositoryImpl)()
            }

            // Success comes before Loading(false), the same order as updateUserKey.
            emit(
                Resource.Success(result)
            )

            emit(Resource.Loading(false))

        } catch (e: IOException) {
            emit(Resource.Loading(false))
            val errorMsg = context.getString(R.string.could_not_connect_to_server)
            emit(Resource.Error(errorMsg))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            val errorMsg = context.getString(R.string.could_not_connect_to_server)
            emit(Resource.Error(errorMsg))
        }
    }

    /**
     * Maps the server's notifications into domain objects through the entity mapper without
     * writing them to the database, and emits no Loading states. An empty server list produces
     * Success with an empty list.
     */
    override fun fetchUserNotifications(): Flow<Resource<List<UserNotification>>> = flow {
            try {
                val user = getUserFromDb() ?: return@flow
                // Only thrown HTTP or IO failures produce Error.
                val entities = api.getUserNotifications(user.id)
                // Each item goes through toNotificationEntity first because the domain mapper is
                // defined on the entity type.
                val domainList: List<UserNotification> = entities.map { entity -> entity.toNotificationEntity().toUserNotification() }
                emit(Resource.Success(domainList))
            } catch (e: HttpException) {
                e.printStackTrace()
                // HTTP failures give an Error with no message, while IO failures below carry a
                // fixed English text rather than a string resource.
                emit(Resource.Error())
            } catch (e: IOException) {
                e.printStackTrace()
                emit(Resource.Error("No internet access"))
            }
        }

    /**
     * Marks one notification as read on the server and, on a 2xx response, emits the list built by
     * MakeNotificationReadedList. A non-2xx response or a network failure ends the flow with no
     * emissions at all.
     */
    override fun makeNotificationReaded(notificationId: Int): Flow<Resource<List<UserNotification>>> = flow {
        try {
            val user = getUserFromDb() ?: return@flow
            val response = api.makeNotificationReaded(user.id, notificationId)
            if (response.isSuccessful) {
                val userNotifications = withContext(Dispatchers.IO) {
                    MakeNotificationReadedList(this@UserRepositoryImpl, notificationId)()
                }
                emit(Resource.Success(userNotifications))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the unread count stored on the local user row, or 0 when no user is stored; no
     * network call is made.
     */
    override suspend fun getUserWithNotReadedNotifications(): Int {
        return getUserFromDb()?.notificationNotReaded ?: 0
    }

    /**
     * With no stored user only the base URL is returned. Otherwise the user's email, "username
     * surname" as Name, country, language and plan are appended, with the platform fixed to
     * android and the app's version name as Release.
     */
    override suspend fun getContactUsUrl(): String {
        var contactUsUrl = "https://contact.example/contactar?CTA=botonContactar"
        val user = getUserFromDb()
        if (user != null) {
            // Each parameter is appended with &, relying on the base URL already containing a
            // query string.
            contactUsUrl += "&Email=${user.email}"
            contactUsUrl += "&Name=${user.username} ${user.surname}"
            contactUsUrl += "&Country=${user.country}"
            contactUsUrl += "&Language=${user.language}"
            contactUsUrl += "&Plan=${user.plan}"
            contactUsUrl += "&Platform=android"
            contactUsUrl += "&Release=${context.versionName()}"
        }
        return contactUsUrl
    }

    /**
     * The four log methods only forward to analytics and touch no stored state.
     */
    override fun logShareApp() { analytics.logShareApp() }

    override fun logRateUs() { analytics.logRateUs() }

    override fun logExternalLink(destination: String) { analytics.logExternalLink(destination) }

    override fun logSubscribe(index: Int) { analytics.logSubscribe(index) }

    /**
     * The preference is saved before the analytics event, so a failing log call would still leave
     * the new mode stored.
     */
    override fun updateGridListMode(isGridMode: Boolean) {
        preferences.updateGridListMode(isGridMode)
        analytics.logGridMode(isGridMode)
    }

    override fun isGridMode(): Boolean {
        return preferences.isGridMode()
    }

    /**
     * Returns true only for PERMISSION_GRANTED, so any other result of
     * ContextCompat.checkSelfPermission counts as not granted.
     */
    override fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Saving and reading the closed-app language and the receiver-scheduled flag are plain
     * pass-throughs to preferences.
     */
    override suspend fun saveClosedApp(language: String) { preferences.saveClosedApp(language) }

    override fun getClosedAppLanguage(): String? { return preferences.getClosedAppLanguage() }

    override fun isClosedAppReceiverScheduled(): Boolean {
        return preferences.isClosedAppReceiverScheduled()
    }

    override fun updateIsClosedAppReceiverScheduled(value: Boolean) {
        preferences.updateIsClosedAppReceiverScheduled(value)
    }

    /**
     * These three getters return null when no user is stored, which callers must tell apart from
     * false.
     */
    override suspend fun getIsPrivacyCheckAsked(): Boolean? {
        return getUserFromDb()?.isPrivacyCheckAsked
    }

    override suspend fun getIsOverlayViewEnabled(): Boolean? {
        return getUserFromDb()?.isOverlayViewEnabled
    }

    override suspend fun getIsClosedAppViewEnabled(): Boolean? {
        return getUserFromDb()?.isCloseAppViewEnabled
    }

    // User from the database

    private suspend fun getUserFromDb(): UserEntity? {
        // Every database read of the user in this class goes through here, so userDao.getUser
        // always runs on the IO dispatcher whatever context the caller uses.
        return withContext(Dispatchers.IO) {
            userDao.getUser()
        }
    }
}
