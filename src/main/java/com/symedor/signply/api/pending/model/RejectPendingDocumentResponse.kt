/*
 * Gson-mapped reply to a rejection, holding a numeric code and an error message.
 */
package com.symedor.signply.api.pending.model

import com.google.gson.annotations.SerializedName

data class RejectPendingDocumentResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("error")
    val error: String
)
