/*
 * Adapts the document view model into a no-argument callback that sends the close-error-dialog
 * event each time it runs.
 */
package com.symedor.signply.presentation.home

import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel

private class HomeScreenCloseErrorAction(
    private val viewModel: DocumentViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.OnCloseErrorDialog)
    }
}
