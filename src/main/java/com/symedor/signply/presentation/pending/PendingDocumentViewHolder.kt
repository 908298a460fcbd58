/*
 * Fills one list row for a pending document with its name, description, date and time, and passes
 * a row tap to the caller only while the document is still pending.
 */
package com.symedor.signply.presentation.pending

import android.content.Context
import android.text.format.DateFormat

import androidx.recyclerview.widget.RecyclerView

import com.symedor.signply.R
import com.symedor.signply.databinding.ItemPendingDocumentBinding
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.model.PendingDocumentStatus

class PendingDocumentViewHolder(
    private val binding: ItemPendingDocumentBinding,
    private val context: Context,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(pendingDocument: PendingDocument, onItemClicked: (PendingDocument) -> Unit) {
        // The formats are fetched on each bind from the context, so they follow the device locale
        // and its 12 or 24 hour setting.
        val longDateFormat = DateFormat.getLongDateFormat(context)
        val shortTimeFormat = DateFormat.getTimeFormat(context)

        binding.apply {
            textName.text = pendingDocument.nameWithoutExtension
            val documentDescription = pendingDocument.config.documentDescription
            // A null, empty or whitespace-only description shows the no-description string
            // instead.
            textDescription.text = if (documentDescription.isNullOrBlank()) {
                context.getString(R.string.no_description)
            } else {
                documentDescription
            }
            textDate.text = "${longDateFormat.format(pendingDocument.date)} ${shortTimeFormat.format(pendingDocument.date)}"
            root.setOnClickListener {
                // Taps on documents in any other status are ignored, though the listener is still
                // set.
                if (pendingDocument.signatureStatus == PendingDocumentStatus.PENDING) {
                    onItemClicked(pendingDocument)
                }
            }
        }
    }
}
