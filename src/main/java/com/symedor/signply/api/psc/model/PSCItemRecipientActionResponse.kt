/*
 * Holds one recipient action as a type code, an id and a status code.
 */
package com.symedor.signply.api.psc.model

data class PSCItemRecipientActionResponse(
    var actionType: Int,
    var id: String,
    var actionStatus: Int
)
