/*
 * Gson-mapped body that sends back a signed pending document, with the device id, document id,
 * device timestamp and the document as a string.
 */
package com.symedor.signply.api.pending.model

import com.google.gson.annotations.SerializedName

data class SendSignedPendingDocumentRequest (
    @SerializedName("timestamp_device")
    val timestamp_device: String,
    @SerializedName("idDevice")
    val idDevice: String,
    @SerializedName("idDocument")
    val idDocument: String,
    @SerializedName("document")
    val document: String
)
