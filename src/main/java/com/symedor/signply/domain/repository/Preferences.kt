/*
 * Declares key-value settings storage for access and refresh tokens, the messaging token, device
 * UUID, grid or list mode, and the closed-app language and scheduling flag. The companion holds
 * string constants named after these stored items, and the token setters accept null.
 */
package com.symedor.signply.domain.repository

import android.content.Context

interface Preferences {

    companion object {

        const val REFRESH_TOKEN = "refresh-token"
        const val ACCESS_TOKEN = "access_token"
        const val KEY_SFA_URL = "menos-url"
        const val KEY_DEVICE_UUID = "device_uuid"
        const val KEY_MESSAGING_TOKEN = "messaging_token"
        const val KEY_V4_USER = "user"
        const val IS_GRID_MODE = "is-grid-mode"
    }

    // Tokens
    fun getAccessToken(): String?
    fun getRefreshToken(): String?
    fun saveAccessToken(accessToken: String?)
    fun saveRefreshToken(refreshToken: String?)

    //Other
    fun getSfaUrl(): String?
    val deviceUUID: String
    /**
     * Unlike the other getters, this one needs a Context to read the V4 user.
     */
    fun getV4User(context: Context): String?
    fun saveMessagingToken(token: String)
    fun getMessagingToken(): String?
    fun updateGridListMode(isGridMode: Boolean)
    fun isGridMode(): Boolean
    fun saveClosedApp(language: String)
    fun getClosedAppLanguage(): String?
    fun isClosedAppReceiverScheduled(): Boolean
    fun updateIsClosedAppReceiverScheduled(value: Boolean)
}
