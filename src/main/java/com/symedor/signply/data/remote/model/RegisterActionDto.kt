/*
 * Describes one registered action, where createdAtUtc defaults to null and performedOffline
 * defaults to false.
 */
package com.symedor.signply.data.remote.model

data class RegisterActionDto(
    val type: Int,
    val deviceUUID: String,
    val createdAtUtc: String? = null,
    val performedOffline: Boolean = false
)
