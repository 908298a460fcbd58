/*
 * Room queries for PENDING_WEB_DOCUMENTS: rows are upserted by document id, read singly or as the
 * signed set, and deleted by id.
 */
package com.symedor.signply.db.web

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PendingWebDocumentDao {

    /**
     * REPLACE overwrites any row with the same DOCUMENT_ID, so one call both creates and updates;
     * the returned Long is the SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(pendingWebDocumentEntity: PendingWebDocumentEntity): Long

    @Query("SELECT * FROM PENDING_WEB_DOCUMENTS WHERE IS_SIGNED = 1")
    suspend fun getAllSignedDocuments(): List<PendingWebDocumentEntity>

    @Query("SELECT * FROM PENDING_WEB_DOCUMENTS WHERE DOCUMENT_ID = :documentId")
    suspend fun getDocumentById(documentId: String): PendingWebDocumentEntity?

    @Query("DELETE FROM PENDING_WEB_DOCUMENTS WHERE DOCUMENT_ID = :documentId")
    suspend fun deleteDocumentById(documentId: String)
}
