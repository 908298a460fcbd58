/*
 * Holds a file listing plus its incompleteSearch flag and kind string.
 */
package com.symedor.signply.data.remote.model

data class GoogleDriveFilesResponse(
    val files: List<File>,
    val incompleteSearch: Boolean,
    val kind: String
)
