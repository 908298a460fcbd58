/*
 * No-argument callback that asks the view model to run a document search.
 */
package com.symedor.signply.presentation.documents

internal class SearchDocumentsAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.SearchDocuments)
    }
}
