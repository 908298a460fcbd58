package com.symedor.signply.data.remote.model

/**
 * Body of v12/RefreshToken: the expired access token with its refresh token.
 */
data class RefreshTokenRequest(
    val token: String,
    val refreshToken: String
)
