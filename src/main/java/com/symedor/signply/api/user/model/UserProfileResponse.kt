package com.symedor.signply.api.user.model

/** The signed-in user's profile (webapi/profile). */
data class UserProfileResponse(
    val firstName: String?,
    val lastName: String?,
    val email: String?
)
