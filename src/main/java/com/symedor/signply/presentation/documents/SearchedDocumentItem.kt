/*
 * Lazy-list item that shows the current filter text in a card; the card's clear action empties the
 * search and reloads the list.
 */
package com.symedor.signply.presentation.documents

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.symedor.signply.presentation.components.SearchedDocumentCard

internal class SearchedDocumentItem(
    private val state: DocumentState,
    private val viewModel: DocumentViewModel
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // When the filter is empty nothing is drawn, so the item takes no space.
        if (state.filteredText.isNotEmpty()) {
            SearchedDocumentCard(
                state.filteredText,
                SearchedDocumentClearAction(viewModel)
            )
        }
    }
}
