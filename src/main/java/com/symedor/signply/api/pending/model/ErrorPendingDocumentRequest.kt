/*
 * Request reporting an error for a pending document, with device timestamp.
 */
package com.symedor.signply.api.pending.model

data class ErrorPendingDocumentRequest(
    val timestamp_device: String,
    val idDevice: String,
    val idDocument: String,
    val error: String,
)
