/*
 * Room row for one notification, keyed by notificationId; readed is its only mutable field, and
 * createdAtUTC is stored as epoch milliseconds through DateConverter.
 */
package com.symedor.signply.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "notification")
data class NotificationEntity(
    @PrimaryKey val notificationId: Int,
    val title: String,
    val body: String,
    val imageUrl: String? = null,
    val action: String? = null,
    val actionDataJson: String? = null,
    var readed: Boolean,
    val createdAtUTC: Date? = null
)
