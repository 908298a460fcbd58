/*
 * Holds one file's id, kind, MIME type and name, all as strings.
 */
package com.symedor.signply.data.remote.model

data class File(
    val id: String,
    val kind: String,
    val mimeType: String,
    val name: String
)
