/*
 * Request to delete a pending document, with device timestamp and reason.
 */
package com.symedor.signply.api.pending.model

data class DeletePendingDocumentRequest(
    val timestamp_device: String,
    val idDevice: String,
    val idDocument: String,
    val reason: String,
)
