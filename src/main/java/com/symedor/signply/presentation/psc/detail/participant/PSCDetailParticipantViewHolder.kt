/*
 * Fills one list row for a recipient: name and email, then role and status taken from the first
 * entry of recipientActions. Three private lookups turn the numeric action type and status into
 * localized text and a status colour. A recipient with no actions shows "-" for role and status,
 * in gray.
 */
package com.symedor.signply.presentation.psc.detail.participant

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.symedor.signply.R
import com.symedor.signply.api.psc.model.PSCItemRecipientResponse
import com.symedor.signply.databinding.ItemDocumentsetDetailParticipantBinding

class PSCDetailParticipantViewHolder(
    private val binding: ItemDocumentsetDetailParticipantBinding,
    private val context: Context
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        pscDocumentItem: PSCItemRecipientResponse
    ) {
        binding.apply {
            textName.text =
                String.format(context.getString(R.string.name), pscDocumentItem.name)
            textEmail.text =
                String.format(context.getString(R.string.email), pscDocumentItem.email)
            // These defaults stay in place when recipientActions is empty.
            var statusName = "-"
            var roleName = "-"
            var colorSource = ContextCompat.getColor(context, R.color.colorGray)
            // Only the first action is read; any later actions are ignored.
            if (pscDocumentItem.recipientActions.isNotEmpty()) {
                val roleId = pscDocumentItem.recipientActions[0].actionType
                val statusId = pscDocumentItem.recipientActions[0].actionStatus
                // Example: actionType 30 with actionStatus 7 gives the biometric_signature role
                // text, the signed status text and darkGreen.
                statusName = getRoleStatusById(statusId)
                roleName = getRoleById(roleId)
                colorSource = getColorIntStatus(statusId)
            }
            textRole.text =
                String.format(context.getString(R.string.role), roleName)
            textStatus.setTextColor(colorSource)
            textStatus.text =
                String.format(context.getString(R.string.staus), statusName)
        }
    }

    /**
     * Maps action types 10 to 50, in steps of ten, to a role string. Any other value gives an
     * empty string, so the role line then shows an empty role rather than "-".
     */
    private fun getRoleById(id: Int): String {
        return when (id) {
            10 -> context.getString(R.string.notification)
            20 -> context.getString(R.string.acceptance)
            30 -> context.getString(R.string.biometric_signature)
            40 -> context.getString(R.string.otp_signature)
            50 -> context.getString(R.string.otp_bio_signature)
            else -> ""
        }
    }

    /**
     * Maps status codes 1 to 8 to their string. An unknown code gives an empty string, not "-".
     */
    private fun getRoleStatusById(id: Int): String {
        return when (id) {
            1 -> context.getString(R.string.created)
            2 -> context.getString(R.string.pending)
            3 -> context.getString(R.string.signing_)
            4 -> context.getString(R.string.accepted)
            5 -> context.getString(R.string.rejected)
            6 -> context.getString(R.string.notified)
            7 -> context.getString(R.string.signed)
            8 -> context.getString(R.string.cancelled)
            else -> ""
        }
    }

    /**
     * Statuses 2 and 5 map to darkOrange, 4, 6 and 7 to darkGreen, and 8 to darkRed. Statuses 1
     * and 3 and any unknown code map to gray, the same colour as the default used when there are
     * no actions.
     */
    private fun getColorIntStatus(id: Int): Int {
        return when (id) {
            1 -> // Created
                ContextCompat.getColor(context, R.color.colorGray)
            2 -> // Pending
                ContextCompat.getColor(context, R.color.darkOrange)
            3 -> // Signing
                ContextCompat.getColor(context, R.color.colorGray)
            4 -> // Accepted
                ContextCompat.getColor(context, R.color.darkGreen)
            5 -> // Rejected
                ContextCompat.getColor(context, R.color.darkOrange)
            6 -> // Notified
                ContextCompat.getColor(context, R.color.darkGreen)
            7 -> // Signed
                ContextCompat.getColor(context, R.color.darkGreen)
            8 -> // Cancelled
                ContextCompat.getColor(context, R.color.darkRed)
            else ->
                ContextCompat.getColor(context, R.color.colorGray)
        }
    }

}
