/*
 * Room row for one pending web document, keyed by a caller-supplied id, with its fetch and post
 * URLs, an optional event URL, auth header and local uri, a signed flag and an attempt count.
 */
package com.symedor.signply.db.web

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room stores true as 1, so a row whose isSigned is null is never matched by the DAO's IS_SIGNED =
 * 1 query.
 */
@Entity(tableName = "PENDING_WEB_DOCUMENTS")
class PendingWebDocumentEntity(@PrimaryKey(autoGenerate = false) @ColumnInfo(name = "DOCUMENT_ID") var documentId: String,
                               @ColumnInfo(name = "GET_DOCUMENT_URL") val getDocumentUrl: String,
                               @ColumnInfo(name = "POST_DOCUMENT_URL") val postDocumentUrl: String,
                               @ColumnInfo(name = "POST_EVENT_URL") val postEventUrl: String? = null,
                               @ColumnInfo(name = "AUTHORIZATION_HEADER") val authorizationHeader: String? = null,
                               @ColumnInfo(name = "URI") var uri: String? = null,
                               @ColumnInfo(name = "IS_SIGNED") var isSigned: Boolean? = false,
                               @ColumnInfo(name = "ATTEMPS") var attemps: Int? = 0)
