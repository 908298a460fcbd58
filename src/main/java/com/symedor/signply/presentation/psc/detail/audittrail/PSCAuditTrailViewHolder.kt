/*
 * Renders one audit-trail entry in a RecyclerView row: bind fills the row's views from a
 * PSCAuditTrailItem, and getEventName turns its integer event type into a localized label. The row
 * shows the event's date and time, the event label, and the document and recipient names when the
 * item has a document name. The Context passed in at construction supplies both the locale-aware
 * formatters and the string resources.
 */
package com.symedor.signply.presentation.psc.detail.audittrail

import android.content.Context
import android.text.format.DateFormat
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.symedor.signply.R
import com.symedor.signply.databinding.ItemDocumentsetAuditTrailBinding
import com.symedor.signply.model.PSCAuditTrailItem

/**
 * Holds the row's view binding and the Context used for formatting and string lookups, so a holder
 * can be re-bound to different items as the list scrolls.
 */
class PSCAuditTrailViewHolder(private val binding: ItemDocumentsetAuditTrailBinding,
                              private val context: Context) : RecyclerView.ViewHolder(binding.root) {

    fun bind(pscAuditTrailItem: PSCAuditTrailItem) {
        try {
            // Android's DateFormat helpers follow the device locale, and the time format also
            // follows the user's 12/24-hour setting.
            val dateFormat = DateFormat.getLongDateFormat(context)
            val timeFormat = DateFormat.getTimeFormat(context)
            // The same eventDateTime is formatted twice, date first and then time, joined by a
            // single space.
            binding.textDate.text = "${dateFormat.format(pscAuditTrailItem.eventDateTime)} ${timeFormat.format(pscAuditTrailItem.eventDateTime)}"
            binding.textName.text = getEventName(context, pscAuditTrailItem.eventType)
            // Both visibility branches set the views explicitly because recycled holders would
            // otherwise keep the previous item's visibility; a null document name hides the
            // recipient name too.
            if (pscAuditTrailItem.documentName != null) {
                binding.textDocumentName.visibility = View.VISIBLE
                binding.textRecipientName.visibility = View.VISIBLE
                binding.textDocumentName.text = pscAuditTrailItem.documentName
                binding.textRecipientName.text = pscAuditTrailItem.recipientName
            } else {
                binding.textDocumentName.visibility = View.GONE
                binding.textRecipientName.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any exception is printed and swallowed, so the row keeps whatever was set before the
            // failure.
            e.printStackTrace()
        }
    }

    /**
     * Maps each listed event code to its string resource, for example 307 returns
     * R.string.DocumentSigned; any code not listed, such as 200 or a negative value, falls through
     * to R.string.DoneAction.
     */
    fun getEventName(context: Context, eventType: Int): String {
        when (eventType) {
            100 -> return context.getString(R.string.DocumentSetCreated)
            101 -> return context.getString(R.string.DocumentSetInProcess)
            102 -> return context.getString(R.string.DocumentSetCompleted)
            103 -> return context.getString(R.string.DocumentSetExpired)
            104 -> return context.getString(R.string.DocumentSetCancelled)
            105 -> return context.getString(R.string.DocumentSetDeleted)
            106 -> return context.getString(R.string.DocumentSetRejected)
            107 -> return context.getString(R.string.SendReminder)
            108 -> return context.getString(R.string.DocumentSetError)
            109 -> return context.getString(R.string.DocumentSetRecoveredError)
            201 -> return context.getString(R.string.ParticipantInProcess)
            202 -> return context.getString(R.string.ParticipantCompleted)
            300 -> return context.getString(R.string.DocumentCreated)
            301 -> return context.getString(R.string.DocumentInProcess)
            302 -> return context.getString(R.string.DocumentOpened)
            303 -> return context.getString(R.string.PageReaded)
            304 -> return context.getString(R.string.DocumentReaded)
            305 -> return context.getString(R.string.DocumentAccepted)
            306 -> return context.getString(R.string.DocumentNotified)
            307 -> return context.getString(R.string.DocumentSigned)
            308 -> return context.getString(R.string.DocumentRejected)
            309 -> return context.getString(R.string.DocumentResealed)
            310 -> return context.getString(R.string.OTPValidated)
            311 -> return context.getString(R.string.OTPNotValidated)
            312 -> return context.getString(R.string.BioSignReceived)
            400 -> return context.getString(R.string.DeliveredMail)
            401 -> return context.getString(R.string.ProcessededMail)
            402 -> return context.getString(R.string.OpenMail)
            403 -> return context.getString(R.string.ClickInsideMail)
            404 -> return context.getString(R.string.DroppedMail)
            405 -> return context.getString(R.string.DeferredMail)
            406 -> return context.getString(R.string.BounceMail)
            407 -> return context.getString(R.string.BlockedMail)
            408 -> return context.getString(R.string.SpamReportMail)
            409 -> return context.getString(R.string.DescuscriptionMail)
            410 -> return context.getString(R.string.DescuscriptionGroupMail)
            411 -> return context.getString(R.string.ResuscriptionGroupMail)
            500 -> return context.getString(R.string.DeliveredSms)
            501 -> return context.getString(R.string.UnknowSm)
            else -> return context.getString(R.string.DoneAction)
        }
    }

}
