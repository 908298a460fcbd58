/*
 * Reply to a deletion request: a numeric result code and error text.
 */
package com.symedor.signply.api.pending.model

data class DeletePendingDocumentResponse(
    val code: Int,
    val error: String,
)
