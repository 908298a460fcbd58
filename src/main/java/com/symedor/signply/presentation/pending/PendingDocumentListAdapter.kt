/*
 * Binds PendingDocument values to RecyclerView rows. ListAdapter diffs each submitted list off the
 * main thread and updates only the rows that changed. Each row is inflated from
 * ItemPendingDocumentBinding and filled by PendingDocumentViewHolder, which also receives the
 * click callback.
 */
package com.symedor.signply.presentation.pending

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.symedor.signply.databinding.ItemPendingDocumentBinding
import com.symedor.signply.model.PendingDocument

/** The server's pending documents, one row each; a tap on a pending row hands it to onItemClicked. */
class PendingDocumentListAdapter(
    private val onItemClicked: (PendingDocument) -> Unit
) : ListAdapter<PendingDocument, PendingDocumentViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PendingDocument>() {
            // Rows with the same uuid are the same document, so that row is updated in place
            // instead of being removed and reinserted. Full equality then decides whether it must
            // be rebound.
            override fun areItemsTheSame(oldItem: PendingDocument, newItem: PendingDocument) =
                oldItem.uuid == newItem.uuid
            override fun areContentsTheSame(oldItem: PendingDocument, newItem: PendingDocument) =
                oldItem == newItem
        }
    }

    /**
     * attachToParent is false because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingDocumentViewHolder {
        val binding = ItemPendingDocumentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PendingDocumentViewHolder(binding, parent.context)
    }

    override fun onBindViewHolder(holder: PendingDocumentViewHolder, position: Int) {
        holder.bind(getItem(position), onItemClicked)
    }
}
