/*
 * Room row for one article, keyed by uuid, with its image held inline as Base64 text and an
 * integer priority.
 */
package com.symedor.signply.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "article")
data class ArticleEntity(
    @PrimaryKey val uuid: String,
    val tag: String,
    val title: String,
    val subtitle: String,
    val url: String,
    val base64Image: String,
    val priority: Int
)
