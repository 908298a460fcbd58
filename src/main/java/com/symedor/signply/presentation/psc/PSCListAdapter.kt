/*
 * Shows a paged list of PSC history items. It inflates one row per PSCItemViewHolder and passes
 * each loaded item, plus the click callback, to bind. DIFF_CALLBACK lets PagingDataAdapter tell
 * whether two rows are the same item (by id) and whether their content changed (by equals). Page
 * updates then rebind only the rows that differ.
 */
package com.symedor.signply.presentation.psc

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.databinding.ItemDocumentBinding

class PSCListAdapter(
    private val onItemClicked: (PSCHistoricItemResponse) -> Unit
) : PagingDataAdapter<PSCHistoricItemResponse, PSCItemViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PSCHistoricItemResponse>() {
            override fun areItemsTheSame(
                oldItem: PSCHistoricItemResponse,
                newItem: PSCHistoricItemResponse
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: PSCHistoricItemResponse,
                newItem: PSCHistoricItemResponse
            ): Boolean {
                // Equality depends on the response type's equals, so what counts as a content
                // change is decided there.
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PSCItemViewHolder {
        val binding = ItemDocumentBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return PSCItemViewHolder(
            binding = binding,
            context = parent.context
        )
    }

    override fun onBindViewHolder(holder: PSCItemViewHolder, position: Int) {
        val item = getItem(position)
        // getItem returns null for a placeholder that has not loaded yet. In that case the holder
        // is left unbound until the real item arrives.
        if (item != null) {
            holder.bind(item, onItemClicked)
        }
    }
}
