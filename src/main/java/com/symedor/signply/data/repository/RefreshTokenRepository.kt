/*
 * Gives access to the stored access token and renews it by sending the stored access and refresh
 * tokens to the legacy API in a blocking call. A successful reply replaces both stored tokens. A
 * failed reply or an exception clears both. The refresh depends on both tokens already being saved
 * in preferences.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.remote.SignplyLegacyApi
import com.symedor.signply.data.remote.model.RefreshTokenRequest
import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.service.AnalyticsService
import javax.inject.Inject

class RefreshTokenRepository @Inject constructor(
  val preferences: Preferences,
  private val analyticsService: AnalyticsService,
  private val signplyLegacyApi: SignplyLegacyApi
) {
  fun getAccessToken(): String? {
    return preferences.getAccessToken()
  }
  /**
   * Blocks the calling thread until execute() returns, then yields the new access token, or null
   * when a token is missing or the refresh fails.
   */
  fun refreshTokenSynchronously(): String? {
    // These early returns leave the stored tokens untouched, unlike the failure paths below.
    val token = preferences.getAccessToken() ?: return null
    val refreshToken = preferences.getRefreshToken() ?: return null

    val refreshTokenResponse = signplyLegacyApi.refreshToken(
      RefreshTokenRequest(token = token, refreshToken = refreshToken)
    )
    // Any failure clears the stored tokens.
    return try {
      val response = refreshTokenResponse.execute()
      val body = response.body()
      // A 401 is only logged here; it is not successful, so it then reaches the else branch and
      // clears both tokens.
      if (response.code() == 401) {
        analyticsService.logRefreshTokenUnauthorized()
      }
      if (response.isSuccessful && body != null) {
        preferences.saveAccessToken(body.token)
        preferences.saveRefreshToken(body.refreshToken)
        body.token
      } else {
        preferences.saveAccessToken(null)
        preferences.saveRefreshToken(null)
        null
      }
    } catch (e: Exception) {
      preferences.saveAccessToken(null)
      preferences.saveRefreshToken(null)
      null
    }
  }
}
