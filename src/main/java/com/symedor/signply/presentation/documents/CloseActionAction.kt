/*
 * No-argument callback that sends OnCloseAction to the view model when invoked.
 */
package com.symedor.signply.presentation.documents

internal class CloseActionAction(
    private val viewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.OnCloseAction)
    }
}
