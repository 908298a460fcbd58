/*
 * Room database declaring the pendingDocument and pending web document tables and exposing one DAO
 * for each; changing either entity's columns requires raising version 6.
 */
package com.symedor.signply.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.symedor.signply.db.web.PendingWebDocumentDao
import com.symedor.signply.db.web.PendingWebDocumentEntity

@Database(entities = [PendingDocumentEntity::class, PendingWebDocumentEntity::class], version = 6)
abstract class SIGNplyDatabase : RoomDatabase() {

    abstract fun pendingDocumentDao(): PendingDocumentDao
    abstract fun pendingWebDocumentDao(): PendingWebDocumentDao

    companion object {
        val DATABASE_NAME = "signply_db"
    }
}
