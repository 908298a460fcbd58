/*
 * Dismiss callback for the delete-all prompt; sends the same event as
 * GeneralDeleteDismissFromButtonClick.
 */
package com.symedor.signply.presentation.general

internal class GeneralDeleteDismissClick(
    private val viewModel: GeneralViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(GeneralEvent.OnDeleteAllDocumentsDismissClick)
    }
}
