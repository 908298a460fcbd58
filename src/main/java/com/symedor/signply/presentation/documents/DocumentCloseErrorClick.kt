/*
 * Turns a view model into a click callback that closes the error dialog.
 */
package com.symedor.signply.presentation.documents

internal val documentCloseErrorClick: (
    viewModel: DocumentViewModel,
) -> () -> Unit =
    { viewModel ->
        {
            viewModel.onEvent(DocumentEvent.OnCloseErrorDialog)
        }
    }
