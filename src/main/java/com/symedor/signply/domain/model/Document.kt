/*
 * Describes a document by path, title and byte count; only lastModified can be reassigned.
 */
package com.symedor.signply.domain.model

data class Document(
    val path: String,
    val title: String,
    val bytes: Long,
    var lastModified: Long
)
