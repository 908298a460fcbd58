/*
 * Fills one list row for a downloadable document and wires its two buttons to callbacks supplied
 * by the caller. Which button appears depends on whether the item already holds a uri.
 */
package com.symedor.signply.presentation.psc.detail.document

import android.content.Context
import android.net.Uri
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.symedor.signply.databinding.ItemDocumentsetDetailDocumentBinding
import com.symedor.signply.model.PSCDownloadableDocument

class PSCDetailDocumentViewHolder(
    private val binding: ItemDocumentsetDetailDocumentBinding,
    private val context: Context
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        pscDocumentItem: PSCDownloadableDocument,
        onDownloadDocumentClicked: (String) -> Unit,
        onShowDocumentClicked: (Uri) -> Unit
    ) {
        binding.apply {
            textName.text = pscDocumentItem.name
            // Download is offered only while there is no uri and the item allows it. If uri is
            // null and the flag is false, neither button shows.
            buttonDownload.isVisible =
                pscDocumentItem.uri == null
                        && pscDocumentItem.isDocumentDownloadable
            buttonShowDocument.isVisible = pscDocumentItem.uri != null
            // This is reset on every bind because a recycled holder may still show the progress
            // state left by an earlier click.
            progressBar.isGone = true
            // The click hides the button and shows the progress bar before calling back with the
            // id. The row changes again only when bind runs with new data.
            buttonDownload.setOnClickListener {
                it.isGone = true
                progressBar.isVisible = true
                onDownloadDocumentClicked(pscDocumentItem.id)
            }
            buttonShowDocument.setOnClickListener {
                pscDocumentItem.uri?.let {
                    onShowDocumentClicked(it)
                }
            }
        }
    }
}
