/*
 * Gson-mapped body that rejects one pending document, identifying the device and the document and
 * giving a reason and the device timestamp.
 */
package com.symedor.signply.api.pending.model

import com.google.gson.annotations.SerializedName

data class RejectPendingDocumentRequest(
    @SerializedName("timestamp_device")
    val timestamp_device: String,
    @SerializedName("idDevice")
    val idDevice: String,
    @SerializedName("idDocument")
    val idDocument: String,
    @SerializedName("reason")
    val reason: String
)
