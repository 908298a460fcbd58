/*
 * Holds a created folder's kind, id, name and MIME type, all non-null strings.
 */
package com.symedor.signply.data.remote.model

data class GoogleDriveCreateFolderResponse(
    val kind: String,
    val id: String,
    val name: String,
    val mimeType: String
)
