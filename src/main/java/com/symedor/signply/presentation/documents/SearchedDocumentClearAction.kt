/*
 * Callback that empties the search text and then asks the view model to refresh the documents.
 */
package com.symedor.signply.presentation.documents

internal class SearchedDocumentClearAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.OnSearchTextChanged(""))
        viewModel.onEvent(DocumentEvent.RefreshDocuments)
    }
}
