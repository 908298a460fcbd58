/*
 * No-argument callback that asks the view model to validate the selected document.
 */
package com.symedor.signply.presentation.documents

internal class ValidateSelectedAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.ValidateSelectedDocument)
    }
}
