/*
 * Room access to the article table: a Flow that re-emits the full list whenever the table changes,
 * a bulk upsert keyed by uuid, and a full wipe.
 */
package com.symedor.signply.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ArticleDao {
    @Query("SELECT * FROM article")
    fun getAllFlows(): Flow<List<ArticleEntity>>

    @Upsert
    fun upsertAll(articleEntityList: List<ArticleEntity>)

    @Query("DELETE FROM article")
    fun deleteAll()
}
