/*
 * Room user_action row keyed by deviceUUID, so upserts keep one row per device.
 */
package com.symedor.signply.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_action")
class UserActionEntity(
    val createdAtUtc: String,
    val type: Int,
    @PrimaryKey val deviceUUID: String
)
