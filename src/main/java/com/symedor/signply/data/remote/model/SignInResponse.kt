/*
 * Sign-in result with the same fields and nullability as RefreshTokenResponse.
 */
package com.symedor.signply.data.remote.model

data class SignInResponse(
    val token: String,
    val username: String?,
    val surname: String?,
    val validity: String?,
    val refreshToken: String,
    val id: String,
    val email: String?
)
