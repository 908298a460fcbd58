/*
 * No-argument callback that sends OnCloseValidationClick to the view model when invoked.
 */
package com.symedor.signply.presentation.documents

internal class CloseValidationAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.OnCloseValidationClick)
    }
}
