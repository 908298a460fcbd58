/*
 * Sign-in payload with a jwt, country and language, and platform defaulting to "android".
 */
package com.symedor.signply.data.remote.model

data class SignInRequest(
    val jwt: String,
    val country: String,
    val language: String,
    val platform: String = "android"
)
