/*
 * Confirm callback for the delete-all prompt, passed where a () -> Unit is expected.
 */
package com.symedor.signply.presentation.general

import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel

internal class GeneralDeleteConfirmClick(
    private val viewModel: GeneralViewModel,
    private val documentViewModel: DocumentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(GeneralEvent.OnDeleteAllDocumentsConfirmClick)
        // Sent only after the delete-all event reaches the general view model.
        documentViewModel.onEvent(DocumentEvent.RefreshDocuments)
    }
}
