/*
 * Holds one recipient's name, email, optional card id and phone number, and their actions.
 */
package com.symedor.signply.api.psc.model

data class PSCItemRecipientResponse(
    var recipientid: String,
    var name: String,
    var email: String,
    var cardId: String?,
    var phoneNumber: String?,
    var recipientActions: List<PSCItemRecipientActionResponse>
)
