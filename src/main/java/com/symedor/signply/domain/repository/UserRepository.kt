/*
 * Declares the account contract: the current user as a flow, sign-in from an ID token, profile and
 * signature setting updates, notifications and their read state, grid and closed-app preferences,
 * and analytics logging. Most updates return flows of Resource carrying the updated User.
 */
package com.symedor.signply.domain.repository

import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.model.UserNotification
import com.symedor.signply.domain.util.Resource
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.flow.Flow

interface UserRepository {

    val userFlow: Flow<User?>
    fun getUserNotification(): Flow<Resource<List<UserNotification>>>
    fun fetchUserNotifications(): Flow<Resource<List<UserNotification>>>
    suspend fun getUserWithNotReadedNotifications(): Int
    fun getMicrosoftUrlAuthCode(): String

    fun isDeviceAssociatedWithSfa(): Boolean
    fun isGridMode(): Boolean

    fun isRecentlyUpdatedFromV4(): Boolean

    fun isPermissionGranted(permission: String): Boolean
    suspend fun getLastGoogleSignedInAccount(): GoogleSignInAccount?
    fun requestMicrosoftIdToken(code: String): Flow<Resource<String>>
    fun signIn(idToken: String): Flow<Resource<Unit>>
    fun refreshUserIfLogged(): Flow<Resource<Unit>>
    fun updateUsername(firstName: String, surname: String): Flow<Resource<User?>>
    fun updateCompany(company: String): Flow<Resource<User>>
    fun updateSignatureThickness(signatureThickness: String): Flow<Resource<User>>
    fun updateSignatureColor(signatureColor: String): Flow<Resource<User>>
    fun updateActionAfterSigning(actionAfterSigning: String): Flow<Resource<User>>
    fun updateSignatureBoxType(signatureBoxType: String): Flow<Resource<User>>
    fun updateUserKey(userKey: String): Flow<Resource<User>>
    /**
     * Sets the flag and the text in one call, so customText is passed even when requestCustomText
     * is false.
     */
    fun updateSignatureCustomText(requestCustomText: Boolean, customText: String): Flow<Resource<User>>
    fun updateSignatureUserCertificate(signatureUserCertificate: Boolean): Flow<Resource<User?>>

    fun updateSignatureLTV(signatureLTV: Boolean): Flow<Resource<User>>
    fun updateSignatureGPS(signatureGPS: Boolean): Flow<Resource<User?>>

    fun updateSignAllPages(signAllPages: Boolean): Flow<Resource<User>>
    fun updateUploadGoogleDrive(uploadGoogleDrive: Boolean): Flow<Resource<User>>
    /**
     * Returns the whole notification list, not just the changed item, as the two fetch calls above
     * do.
     */
    fun makeNotificationReaded(notificationId: Int): Flow<Resource<List<UserNotification>>>
    suspend fun signOut()
    suspend fun updateMessagingToken(messagingToken: String)
    /**
     * These have the same signatures as the Preferences methods of the same names, except
     * saveClosedApp, which suspends here.
     */
    fun updateGridListMode(isGridMode: Boolean)
    suspend fun saveClosedApp(language: String)
    fun getClosedAppLanguage(): String?
    fun isClosedAppReceiverScheduled(): Boolean
    fun updateIsClosedAppReceiverScheduled(value: Boolean)
    /**
     * These three suspend and return nullable Booleans, so null is a third state that callers must
     * handle besides true and false.
     */
    suspend fun getIsPrivacyCheckAsked(): Boolean?
    suspend fun getIsOverlayViewEnabled(): Boolean?
    suspend fun getIsClosedAppViewEnabled(): Boolean?

    // Analytics
    suspend fun getContactUsUrl(): String
    /**
     * The logging calls are plain functions and do not suspend, unlike getContactUsUrl above.
     */
    fun logSubscribe(index: Int)
    fun logShareApp()
    fun logRateUs()
    fun logExternalLink(destination: String)
}
