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

class UserRepositoryImpl @Inject constructor(
    private val context: Context,
    private val api: SignplyApi,
    private val legacyApi: SignplyLegacyApi,
    db: SignplyDatabase,
    private val preferences: Preferences,
    private val analytics: AnalyticsService,
) : UserRepository {

    private val userDao = db.userDao
    private val notificationDao = db.notificationDao

    private val _userFlow: StateFlow<User?> =
        userDao.userFlow
            .map { User.fromUserEntity(it?.user, it?.membership) }
            .stateIn(
                scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = null
            )

    /**
     * Each read builds a new mapping, separate from _userFlow.
     */
    override val userFlow: Flow<User?>
        get() = userDao.userFlow.map { User.fromUserEntity(it?.user, it?.membership) }

    /**
     * Emits Loading, then Loading(false) and Success(null) on success. On IOException or
     * HttpException it calls signOut and emits Loading(false) and an Error instead. Any other
     * exception reaches the collector.
     */
    override fun signIn(idToken: String): Flow<Resource<Unit>> = flow {
        try {
            analytics.logSignIn()
            emit(Resource.Loading())

            val locale = context.resources?.configuration?.locale
            // Falls back to "en" when resources or the locale is null.
            val language = locale?.language ?: "en"
            val country = context.resources.configuration.locale.country

            val signInResponse = legacyApi.signIn(
                authRequest = SignInRequest(
                    idToken = idToken,
                    country = country!!,
                    language = language,
                )
            )

            // Tokens are stored before getUser runs, so if a later step fails, signOut runs with
            // them already saved.
            preferences.saveAccessToken(signInResponse.token)
            preferences.saveRefreshToken(signInResponse.refreshToken)

            val user = api.getUser(signInResponse.id).toUserEntity()

            // The flow runs in the collector's context, so the database write is moved to the IO
            // dispatcher.
            withContext(Dispatchers.IO) {
                saveUserEntity(user)
            }

            syncMessagingTokenIfNeeded(user.messagingToken)

            emit(Resource.Loading(false))
            emit(Resource.Success(null))
        } catch (e: IOException) {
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
}
