/*
 * No-argument callback that tells the view model the search dialog was closed.
 */
package com.symedor.signply.presentation.documents

internal class CloseSearchDialogAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.OnCloseSearchDialogClick)
    }
}
