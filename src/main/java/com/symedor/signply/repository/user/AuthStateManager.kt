/*
 * Keeps the app's AppAuth sign-in state as one process-wide instance, cached in memory and stored
 * as JSON in a private preferences file. The first read of current loads the stored JSON, or
 * starts a fresh AuthState when nothing is stored or the JSON fails to parse. Both update methods
 * apply an authorization or token result to the current state in place, then hand it to replace,
 * which saves it before caching it.
 */
package com.symedor.signply.repository.user

import android.content.Context
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenResponse
import org.json.JSONException

/** Keeps the one sign-in state of the app, in memory and in its own preferences file. */
class AuthStateManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
    private var currentState: AuthState? = null

    val current: AuthState
        @Synchronized get() = currentState ?: readState().also { currentState = it }

    @Synchronized
    fun replace(state: AuthState): AuthState {
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).apply()
        currentState = state
        return state
    }

    fun updateAfterAuthorization(response: AuthorizationResponse?, ex: AuthorizationException?) =
        replace(current.apply { update(response, ex) })

    fun updateAfterTokenResponse(response: TokenResponse?, ex: AuthorizationException?) =
        replace(current.apply { update(response, ex) })

    private fun readState(): AuthState {
        val json = prefs.getString(KEY_STATE, null) ?: return AuthState()
        return try {
            AuthState.jsonDeserialize(json)
        } catch (e: JSONException) {
            AuthState()
        }
    }

    companion object {
        private const val STORE_NAME = "AuthState"
        private const val KEY_STATE = "state"
        private var instance: AuthStateManager? = null

        /**
         * Uses the application context, so the singleton never holds on to an activity.
         */
        @Synchronized
        fun getInstance(context: Context) =
            instance ?: AuthStateManager(context.applicationContext).also { instance = it }
    }
}
