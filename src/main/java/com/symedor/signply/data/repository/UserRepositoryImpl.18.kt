package com.symedor.signply.data.repository

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.symedor.signply.data.local.UserDao
import com.symedor.signply.data.local.UserEntity
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.domain.model.UserNotification
import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.domain.util.versionName
import com.symedor.signply.service.AnalyticsService
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class UserRepositoryImpl(
    val context: Context,
    private val api: SignplyApi,
    private val preferences: Preferences,
    private val analytics: AnalyticsService,
    val userDao: UserDao
): UserRepository {

    override fun fetchUserNotifications() = flow {
            try {
                // With no stored user the flow completes without emitting anything, so collectors
                // must not wait for a result.
                val user = getUserFromDb() ?: return@flow
                val response = api.getUserNotifications(user.id)
                // A non-successful response emits nothing, neither Success nor Error; only thrown
                // HTTP or IO failures produce Error.
                if (response.isSuccessful) {
                    val entities = response.body() ?: emptyList()
                    val domainList: List<UserNotification> = entities.map { entity -> entity.toUserNotification() }
                    // Highest priority first, and within equal priority the most recently updated
                    // first.
                    val sorted = domainList.sortedWith(compareByDescending<UserNotification> { it.notification.priority }.thenByDescending { it.notification.updatedAt })
                    emit(Resource.Success(sorted))
                }
            } catch (e: HttpException) {
                e.printStackTrace()
                emit(Resource.Error())
            } catch (e: IOException) {
                e.printStackTrace()
                emit(Resource.Error("No internet access"))
            }
        }

    override fun makeNotificationReaded(notificationId: Int): Flow<Resource<List<UserNotification>>> = flow {
        try {
            val user = getUserFromDb() ?: return@flow
            val response = api.makeNotificationReaded(user.id, notificationId)
            if (response.isSuccessful) {
                // The local row is marked read only after the server accepts the change, so the
                // DAO and the server state stay in step.
                val userNotifications = withContext(Dispatchers.IO) {
                    userDao.setNotificationReaded(notificationId)
                }
                emit(Resource.Success(userNotifications))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override suspend fun getUserWithNotReadedNotifications(): Int {
        // A missing user counts as zero unread notifications.
        return getUserFromDb()?.notificationNotReaded ?: 0
    }

    override suspend fun getContactUsUrl(): String {
        var contactUsUrl = "https://contact.example/contactar?CTA=botonContactar"
        val user = getUserFromDb()
        // Without a stored user, only the base URL is returned with no user query parameters.
        if (user != null) {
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

    override fun logShareApp() { analytics.logShareApp() }

    override fun logRateUs() { analytics.logRateUs() }

    override fun logExternalLink(destination: String) { analytics.logExternalLink(destination) }

    override fun logSubscribe(index: Int) { analytics.logSubscribe(index) }

    override fun updateGridListMode(isGridMode: Boolean) {
        preferences.updateGridListMode(isGridMode)
        analytics.logGridMode(isGridMode)
    }

    override fun isGridMode(): Boolean {
        return preferences.isGridMode()
    }

    override fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    override suspend fun saveClosedApp(language: String) { preferences.saveClosedApp(language) }

    override fun getClosedAppLanguage(): String? { return preferences.getClosedAppLanguage() }

    override fun isClosedAppReceiverScheduled(): Boolean {
        return preferences.isClosedAppReceiverScheduled()
    }

    override fun updateIsClosedAppReceiverScheduled(value: Boolean) {
        preferences.updateIsClosedAppReceiverScheduled(value)
    }

    override suspend fun getIsPrivacyCheckAsked(): Boolean? {
        // Null means no user is stored, which is distinct from false.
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
        // The DAO call runs on the IO dispatcher, so suspend callers can invoke it from the main
        // thread.
        return withContext(Dispatchers.IO) {
            userDao.getUser()
        }
    }
}
