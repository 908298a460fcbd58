/*
 * Refreshed session data, where token, refreshToken and id are non-null and the profile fields are
 * nullable.
 */
package com.symedor.signply.data.remote.model

data class RefreshTokenResponse(
    val token: String,
    val username: String?,
    val surname: String?,
    val validity: String?,
    val refreshToken: String,
    val id: String,
    val email: String?
)
