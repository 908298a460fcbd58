/*
 * Lists a remote request's participants in a RecyclerView, using the API response type
 * PSCItemRecipientResponse directly. ListAdapter diffs each submitted list, and
 * PSCDetailParticipantViewHolder fills each row.
 */
package com.symedor.signply.presentation.psc.detail.participant

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.symedor.signply.api.psc.model.PSCItemRecipientResponse
import com.symedor.signply.databinding.ItemDocumentsetDetailParticipantBinding

/** The participants of a remote request, shown in the participants dialog. */
class PSCDetailParticipantListAdapter :
    ListAdapter<PSCItemRecipientResponse, PSCDetailParticipantViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PSCItemRecipientResponse>() {
            // Rows match by recipientid, so a participant whose other fields change keeps its row
            // and is only rebound. Two participants with the same recipientid are treated as one
            // item by the diff.
            override fun areItemsTheSame(oldItem: PSCItemRecipientResponse, newItem: PSCItemRecipientResponse) =
                oldItem.recipientid == newItem.recipientid
            override fun areContentsTheSame(oldItem: PSCItemRecipientResponse, newItem: PSCItemRecipientResponse) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PSCDetailParticipantViewHolder {
        val binding = ItemDocumentsetDetailParticipantBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PSCDetailParticipantViewHolder(binding, parent.context)
    }

    override fun onBindViewHolder(holder: PSCDetailParticipantViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
