/*
 * Room access to the pendingDocument table: newest-first reads, either once or as LiveData that
 * re-emits when the table changes, plus insert, update, status filtering and deletes.
 */
package com.symedor.signply.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface PendingDocumentDao {

    @Query("SELECT * FROM pendingDocument ORDER BY date DESC")
    suspend fun getAllPendingOrderByDateDesc(): List<PendingDocumentEntity>

    @Query("SELECT * FROM pendingDocument ORDER BY date DESC")
    fun getAllLivePendingOrderByDateDesc(): LiveData<List<PendingDocumentEntity>>

    /**
     * Returns the new row ID; a duplicate uuid makes the insert throw, because no conflict
     * strategy is set.
     */
    @Insert
    suspend fun insert(pendingDocumentEntity: PendingDocumentEntity): Long

    @Update
    suspend fun update(pendingDocumentEntity: PendingDocumentEntity)

    /**
     * Takes the status as the ordinal that PendingDocumentMapper writes.
     */
    @Query("SELECT * FROM pendingDocument WHERE signatureStatus = :signatureStatus")
    suspend fun getAllByStatus(signatureStatus: Int): List<PendingDocumentEntity>

    @Query("DELETE FROM pendingDocument WHERE uuid = :uuid")
    suspend fun remove(uuid: String)

    @Query("DELETE FROM pendingDocument")
    suspend fun removeAll()
}
