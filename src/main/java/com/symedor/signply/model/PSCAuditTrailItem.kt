/*
 * Converts audit-trail responses into items that carry a parsed UTC timestamp. Recipient and
 * document names are resolved by id from the lists passed in. The output has the same count and
 * order as the input list, because every response yields exactly one item.
 */
package com.symedor.signply.model

import com.symedor.signply.api.psc.model.PSCAuditTrailItemResponse
import com.symedor.signply.api.psc.model.PSCItemRecipientResponse
import com.symedor.signply.util.toMillisPrecision
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class PSCAuditTrailItem(
    var eventDateTime: Date,
    var eventType: Int,
    var recipientName: String?,
    var documentName: String?,
    var data: Map<String, String>
) {
    companion object {
        fun transformFromPSCAuditTrailItemResponse(
            pscAuditTrailItemResponse: List<PSCAuditTrailItemResponse>,
            documents: List<PSCDownloadableDocument>,
            recipients: List<PSCItemRecipientResponse>
        ): List<PSCAuditTrailItem> {
            val items = mutableListOf<PSCAuditTrailItem>()
            pscAuditTrailItemResponse.forEach {
                val auditItemEventDate = try {
                    // A fresh formatter is built for each item. The pattern requires a millisecond
                    // fraction and a literal trailing 'Z', so strings in any other shape fail to
                    // parse.
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                    // Fractional seconds beyond milliseconds are dropped, since 'S' counts milliseconds.
                    formatter.parse(toMillisPrecision(it.eventDateTime)) ?: Date(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse failure gives the epoch, Date(0), instead of dropping the item. A
                    // null parse result is handled the same way.
                    Date(0)
                }
                // A name stays null when no recipient or document has a matching id. If ids are
                // duplicated, the first match in the list wins.
                items.add(
                    PSCAuditTrailItem(
                        auditItemEventDate,
                        it.eventType,
                        recipients.firstOrNull { recipient -> recipient.recipientid == it.recipientId }?.name,
                        documents.firstOrNull { document -> document.id == it.documentId }?.name,
                        it.data
                    )
                )
            }
            return items
        }
    }
}
