/*
 * Shows LocalDocument items in a RecyclerView. Submitted lists are diffed through DIFF_CALLBACK,
 * rows are inflated in onCreateViewHolder, and each item plus the two click callbacks go to
 * LocalDocumentViewHolder.bind.
 */
package com.symedor.signply.presentation.local

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.symedor.signply.databinding.ItemDocumentBinding
import com.symedor.signply.model.LocalDocument

class LocalDocumentListAdapter(
    private val onItemClicked: (LocalDocument) -> Unit,
    private val onLongItemClicked: (LocalDocument) -> Unit
) : ListAdapter<LocalDocument, LocalDocumentViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LocalDocument>() {
            // Rows are matched by path, so entries with equal paths count as the same item.
            override fun areItemsTheSame(
                oldItem: LocalDocument,
                newItem: LocalDocument
            ) = oldItem.path == newItem.path
            // For matched rows, a difference under LocalDocument equality makes the row rebind in
            // place instead of being removed and inserted.
            override fun areContentsTheSame(
                oldItem: LocalDocument,
                newItem: LocalDocument
            ) = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalDocumentViewHolder {
        // attachToParent is false because RecyclerView attaches the row itself.
        val binding = ItemDocumentBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LocalDocumentViewHolder(binding, parent.context)
    }

    override fun onBindViewHolder(holder: LocalDocumentViewHolder, position: Int) {
        val current = getItem(position)

        holder.bind(current, onItemClicked, onLongItemClicked)
    }
}
