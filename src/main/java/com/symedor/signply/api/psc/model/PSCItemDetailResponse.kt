/*
 * Holds the detail of one item, covering sender, document set, lifecycle dates, reminder and
 * expiry settings, status, documents and recipients, with download access decided from the status
 * alone.
 */
package com.symedor.signply.api.psc.model

/**
 * Of the dates, only purgationDate may be null, while estimatedPurgationDate is always present.
 */
data class PSCItemDetailResponse(
    val senderName: String,
    val senderMail: String,
    val documentSetName: String,
    val documentSetId: String,
    val creationDate: String,
    val expirationDate: String,
    val purgationDate: String?,
    val estimatedPurgationDate: String,
    val purgated: Boolean,
    val sendMethod: Int,
    val reminderDays: Int,
    val expireDays: Int,
    val listDatesReminderDays: List<String>,
    val status: Int,
    val statusTime: String,
    val documents: List<PSCItemDocumentResponse>,
    val recipients: List<PSCItemRecipientResponse>
) {

    // Documents can only be downloaded while the item is in status 300
    fun areDocumentsDownloadable(): Boolean = status == 300
}
