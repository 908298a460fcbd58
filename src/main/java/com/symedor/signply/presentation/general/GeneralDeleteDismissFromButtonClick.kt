/*
 * Cancel-button callback for the delete-all prompt; it sends the dismiss event, nothing else.
 */
package com.symedor.signply.presentation.general

internal class GeneralDeleteDismissFromButtonClick(
    private val viewModel: GeneralViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(GeneralEvent.OnDeleteAllDocumentsDismissClick)
    }
}
