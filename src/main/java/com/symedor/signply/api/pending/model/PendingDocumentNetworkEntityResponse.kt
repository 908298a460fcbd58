/*
 * Gson-mapped list reply that carries the pending documents together with a code and an error; its
 * fields are var, so they can be reassigned.
 */
package com.symedor.signply.api.pending.model

import com.google.gson.annotations.SerializedName

class PendingDocumentNetworkEntityResponse (
    @SerializedName("documents")
    var documents: List<PendingDocumentNetworkEntity>,
    @SerializedName("code")
    var code: Int,
    @SerializedName("error")
    var error: String
)
