/*
 * Fills a RecyclerView with audit trail events through ListAdapter, which diffs each submitted
 * list and rebinds only changed rows. PSCAuditTrailViewHolder fills each inflated row.
 */
package com.symedor.signply.presentation.psc.detail.audittrail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.symedor.signply.databinding.ItemDocumentsetAuditTrailBinding
import com.symedor.signply.model.PSCAuditTrailItem

/** The events of a remote request's audit trail, shown in the events dialog. */
class PSCAuditTrailListAdapter :
    ListAdapter<PSCAuditTrailItem, PSCAuditTrailViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PSCAuditTrailItem>() {
            // Item identity is full equality. An event with any changed field counts as a new
            // item, so it is removed and inserted rather than updated. For pairs that do match,
            // areContentsTheSame is then always true.
            override fun areItemsTheSame(oldItem: PSCAuditTrailItem, newItem: PSCAuditTrailItem) =
                oldItem == newItem
            override fun areContentsTheSame(oldItem: PSCAuditTrailItem, newItem: PSCAuditTrailItem) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PSCAuditTrailViewHolder {
        val binding = ItemDocumentsetAuditTrailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PSCAuditTrailViewHolder(binding, parent.context)
    }

    override fun onBindViewHolder(holder: PSCAuditTrailViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
