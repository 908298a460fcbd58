/*
 * The user's consumed and total credit counts as returned by the API.
 */
package com.symedor.signply.api.user.model

data class UserCreditsResponse(
    val consumedCredits: Int,
    val totalCredits: Int
)
