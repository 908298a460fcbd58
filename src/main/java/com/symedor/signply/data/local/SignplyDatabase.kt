/*
 * Room database over the user, notification, article and user_action tables at schema version 12,
 * with Date columns handled by DateConverter.
 */
package com.symedor.signply.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [UserEntity::class, NotificationEntity::class, ArticleEntity::class, UserActionEntity::class],
    version = 12
)
@TypeConverters(DateConverter::class)
abstract class SignplyDatabase : RoomDatabase() {
    /**
     * The user_action table has no DAO of its own; its queries are in UserDao.
     */
    abstract val userDao: UserDao
    abstract val notificationDao: NotificationDao
    abstract val articleDao: ArticleDao
}
