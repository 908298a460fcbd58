/*
 * No-argument callback that asks the view model to save the selected document.
 */
package com.symedor.signply.presentation.documents

internal class SaveSelectedAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.SaveSelectedDocumentClick)
    }
}
