/*
 * Shows a remote request's documents in a RecyclerView and diffs each submitted list by document
 * id. The adapter holds no click logic of its own. Both callbacks go to
 * PSCDetailDocumentViewHolder on every bind: the download callback takes a String and the show
 * callback takes a Uri. The caller decides what downloading and showing do.
 */
package com.symedor.signply.presentation.psc.detail.document

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.symedor.signply.databinding.ItemDocumentsetDetailDocumentBinding
import com.symedor.signply.model.PSCDownloadableDocument

/** The documents of a remote request, each with its download or show button. */
class PSCDetailDocumentListAdapter(
    private val onDownloadDocumentClicked: (String) -> Unit,
    private val onShowDocumentClicked: (Uri) -> Unit
) : ListAdapter<PSCDownloadableDocument, PSCDetailDocumentViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PSCDownloadableDocument>() {
            // Matching by id means a document whose other fields changed keeps its row and is only
            // rebound, not replaced.
            override fun areItemsTheSame(oldItem: PSCDownloadableDocument, newItem: PSCDownloadableDocument) =
                oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: PSCDownloadableDocument, newItem: PSCDownloadableDocument) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PSCDetailDocumentViewHolder {
        val binding = ItemDocumentsetDetailDocumentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PSCDetailDocumentViewHolder(binding, parent.context)
    }

    override fun onBindViewHolder(holder: PSCDetailDocumentViewHolder, position: Int) {
        holder.bind(getItem(position), onDownloadDocumentClicked, onShowDocumentClicked)
    }
}
