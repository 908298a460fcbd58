package com.symedor.signply.data.remote.model

/**
 * One item of v11/User/{id}/Notification; createdAtUTC is "yyyy-MM-dd'T'HH:mm:ss" in UTC.
 */
data class UserNotificationItemResponse(
    val notificationId: Int,
    val title: String,
    val body: String,
    val imageUrl: String?,
    val action: String?,
    val actionData: Map<String, String>?,
    val readed: Boolean,
    val createdAtUTC: String
)
