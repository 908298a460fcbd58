/*
 * Text-input callback that passes each new search text to the view model as OnSearchTextChanged.
 */
package com.symedor.signply.presentation.documents

internal class SearchTextChangedAction(
    private val viewModel: DocumentViewModel
) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.onEvent(DocumentEvent.OnSearchTextChanged(text))
    }
}
