/*
 * Reads and writes app settings and tokens in the injected SharedPreferences. Each setter commits
 * with apply, which updates memory at once and writes to disk in the background. The device UUID
 * is created on first read and then persisted. The legacy user is read from the context's default
 * preferences, a separate store, and is removed after it is read.
 */
package com.symedor.signply.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.symedor.signply.domain.repository.Preferences
import java.util.UUID
import javax.inject.Inject

class DefaultPreferences @Inject constructor(
    private val sharedPref: SharedPreferences
) : Preferences {

    /**
     * Generates a random UUID on the first read and stores it, so later reads return the same
     * value until the key is cleared.
     */
    override val deviceUUID: String get() {
        var deviceUUID = sharedPref.getString(Preferences.KEY_DEVICE_UUID, null)

        if (deviceUUID == null) {
            deviceUUID = UUID.randomUUID().toString()
            sharedPref.edit().putString(Preferences.KEY_DEVICE_UUID, deviceUUID).apply()
        }

        return deviceUUID
    }

    override fun saveMessagingToken(token: String) {
        sharedPref.edit().putString(Preferences.KEY_MESSAGING_TOKEN, token).apply()
    }

    override fun getMessagingToken(): String? {
        return sharedPref.getString(Preferences.KEY_MESSAGING_TOKEN, null)
    }

    override fun getSfaUrl(): String? {
        return sharedPref.getString(Preferences.KEY_SFA_URL, null)
    }

    // Reads the user stored in the default shared preferences and clears it once read
    override fun getV4User(context: Context): String? {
        // This is the default preferences of the context, not the injected sharedPref.
        val legacyPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        val legacyV4User = legacyPrefs.getString(Preferences.KEY_V4_USER, null)

        if (legacyV4User != null) {
            // Calling putString with null removes the key, so a second call returns null.
            legacyPrefs.edit().putString(Preferences.KEY_V4_USER, null).apply()
        }

        return legacyV4User
    }

    override fun getAccessToken(): String? {
        return sharedPref.getString(Preferences.ACCESS_TOKEN, null)
    }

    override fun getRefreshToken(): String? {
        return sharedPref.getString(Preferences.REFRESH_TOKEN, null)
    }

    /**
     * Passing null removes the stored token, so getAccessToken returns null afterwards.
     */
    override fun saveAccessToken(accessToken: String?) {
        sharedPref.edit().putString(Preferences.ACCESS_TOKEN, accessToken).apply()
    }

    override fun saveRefreshToken(refreshToken: String?) {
        sharedPref.edit().putString(Preferences.REFRESH_TOKEN, refreshToken).apply()
    }

    override fun updateGridListMode(isGridMode: Boolean) {
        sharedPref.edit().putBoolean(Preferences.IS_GRID_MODE, isGridMode).apply()
    }

    /**
     * Returns false, meaning list mode, until updateGridListMode has stored a value.
     */
    override fun isGridMode(): Boolean {
        return sharedPref.getBoolean(Preferences.IS_GRID_MODE, false)
    }

    /**
     * The closed-app keys are string literals, not Preferences constants, so the setters and
     * getters must spell them identically.
     */
    override fun saveClosedApp(language: String) {
        sharedPref.edit().putString("closed-app-language", language).apply()
    }

    override fun getClosedAppLanguage(): String? = sharedPref.getString("closed-app-language", null)

    /**
     * Stays false until updateIsClosedAppReceiverScheduled(true) has been called.
     */
    override fun isClosedAppReceiverScheduled(): Boolean =
        sharedPref.getBoolean("is-closed-app-receiver-scheduled", false)

    override fun updateIsClosedAppReceiverScheduled(value: Boolean) {
        sharedPref.edit().putBoolean("is-closed-app-receiver-scheduled", value).apply()
    }
}
