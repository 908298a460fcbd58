/*
 * Callback that first empties the search text, then asks the view model to reload the documents.
 */
package com.symedor.signply.presentation.documents

internal class ClearSearchAndRefreshAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.OnSearchTextChanged(""))
        viewModel.onEvent(DocumentEvent.RefreshDocuments)
    }
}
