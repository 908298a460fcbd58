/*
 * Shows a user's credit packages in a RecyclerView. Each row is built from an inflated item
 * binding, and its holder fills it in from one response item. Lists passed to submitList are
 * compared by DIFF_CALLBACK, so only changed rows are rebound.
 */
package com.symedor.signply.presentation.account

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.symedor.signply.api.user.model.UserCreditPackageItemResponse
import com.symedor.signply.databinding.ItemCreditPackageBinding

class CreditPackageListAdapter : ListAdapter<UserCreditPackageItemResponse, CreditPackageViewHolder>(DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditPackageViewHolder {
        val binding = ItemCreditPackageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The parent's context is passed on so the holder can look up localized strings and the
        // device date format.
        return CreditPackageViewHolder(binding, parent.context)
    }

    override fun onBindViewHolder(holder: CreditPackageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UserCreditPackageItemResponse>() {
            override fun areItemsTheSame(
                oldItem: UserCreditPackageItemResponse,
                newItem: UserCreditPackageItemResponse
            ): Boolean {
                // Rows count as the same item when their packageId matches, so an updated package
                // keeps its row instead of being removed and re-added.
                return oldItem.packageId == newItem.packageId
            }

            override fun areContentsTheSame(
                oldItem: UserCreditPackageItemResponse,
                newItem: UserCreditPackageItemResponse
            ): Boolean {
                // Contents are compared with the response type's equals, and any difference makes
                // the row rebind.
                return oldItem == newItem
            }
        }
    }
}
