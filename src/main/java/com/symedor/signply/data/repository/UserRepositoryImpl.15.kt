package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.R
import com.symedor.signply.data.local.FavoriteDao
import com.symedor.signply.data.local.FavoriteLocalConfigDao
import com.symedor.signply.data.local.OnboardingDao
import com.symedor.signply.data.local.SignatureDao
import com.symedor.signply.data.local.UserDao
import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.service.AnalyticsService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class UserRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: SignplyApi,
    private val dao: UserDao,
    private val favoriteDao: FavoriteDao,
    private val onboardingDao: OnboardingDao,
    private val favoriteLocalConfigDao: FavoriteLocalConfigDao,
    private val signatureDao: SignatureDao,
    private val analytics: AnalyticsService
) : UserRepository {
    /**
     * The flow may end without emitting anything, either when no user is stored locally or when
     * the setting already has the requested value.
     */
    override fun updateSignatureGPS(signatureGPS: Boolean): Flow<Resource<User?>> = flow {
        try {
            // This is logged before those checks, so it is recorded even when nothing is sent.
            analytics.logSignSettings("signature_gps", signatureGPS)
            val user = getUserFromDb() ?: return@flow
            if (user.signatureGPS == signatureGPS) return@flow

            // Loading is emitted only once a request is actually going to be made.
            emit(Resource.Loading())
            val response = api.updateUser(
                userId = user.id,
                data = listOf(PatchRequestBody(path = "signatureGPS", value = signatureGPS.toString()))
            )

            // A 403 means the account's plan does not include this feature
            if (response.code() == 403) {
                emit(Resource.Error(context.getString(R.string.update_feature_needs_premium, context.getString(R.string.signature_gps))))
                return@flow
            }

            if (response.isSuccessful) {
                emit(Resource.Loading(false))
                // The local copy is written on the IO dispatcher first, so the user read back on
                // the next line reflects the new value.
                withContext(Dispatchers.IO) { updateSignatureGpsInDb(signatureGPS) }
                emit(Resource.Success(getUserFromDb()?.toUser()))
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_update_signature_gps)))
            }
        } catch (e: IOException) {
            // Network failures and HTTP exceptions show the same message as an unsuccessful
            // response.
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_gps)))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(Resource.Error(context.getString(R.string.could_not_update_signature_gps)))
        }
    }

}
