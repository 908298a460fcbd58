/*
 * Pairs an integer type with a device UUID string as one immutable value.
 */
package com.symedor.signply.data.remote.model

data class RegisterSignatureRequest(
    val type: Int,
    val deviceUUID: String
)
