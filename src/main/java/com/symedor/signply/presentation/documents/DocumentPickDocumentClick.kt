/*
 * Turns a view model into a click callback that asks to pick a document.
 */
package com.symedor.signply.presentation.documents

internal val pickDocumentClick: (
    viewModel: DocumentViewModel
) -> () -> Unit =
    { viewModel ->
        {
            viewModel.onEvent(DocumentEvent.PickDocument)
        }
    }
