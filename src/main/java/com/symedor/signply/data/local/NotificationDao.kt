/*
 * Room access to stored notifications: a one-shot read of all rows, a bulk upsert keyed by
 * notificationId, a full wipe, and flagging one notification as read.
 */
package com.symedor.signply.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notification")
    fun getAll(): List<NotificationEntity>

    @Upsert
    fun upsertAll(notificationEntityList: List<NotificationEntity>)

    @Query("DELETE FROM notification")
    fun deleteAll()

    /**
     * Sets readed to true for one row; an unknown id matches nothing and changes nothing.
     */
    @Query("UPDATE notification SET readed = 1 WHERE notificationId = :notificationId")
    fun markAsReaded(notificationId: Int)
}
