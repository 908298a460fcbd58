/*
 * No-argument callback that tells the view model the delete dialog was closed.
 */
package com.symedor.signply.presentation.documents

internal class CloseDeleteDialogAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.OnCloseDeleteDialogClick)
    }
}
