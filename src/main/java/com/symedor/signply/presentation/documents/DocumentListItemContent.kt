/*
 * Renders one row of the lazy document list. It looks up the document at the given index and makes
 * the row clickable to open that document. It passes an action callback to DocumentItem and draws
 * a divider under the row.
 */
package com.symedor.signply.presentation.documents

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.symedor.signply.domain.model.Document

class DocumentListItemContent(
    private val items: List<Document>,
    private val viewModel: DocumentViewModel,
    private val context: Context
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val document = items[index]
        val modifier = Modifier.clickable(onClick = OpenDocumentAction(viewModel, context, document))
        DocumentItem(document, modifier, ActionDocumentAction(viewModel, document))
        HorizontalDivider()
    }
}
