/*
 * Gson-mapped record of one pending document as received, with every field, including
 * configuration and autoOpen, kept as a raw string.
 */
package com.symedor.signply.api.pending.model

import com.google.gson.annotations.SerializedName

class PendingDocumentNetworkEntity (
    @SerializedName("idDocument")
    val idDocument: String,
    @SerializedName("document")
    val document: String,
    @SerializedName("configuration")
    val configuration: String,
    @SerializedName("timestamp_create")
    val timestamp_create: String,
    @SerializedName("autoOpen")
    val autoOpen: String
)
