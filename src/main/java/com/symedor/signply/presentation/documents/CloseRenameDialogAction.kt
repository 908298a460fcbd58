/*
 * Wraps the close-rename-dialog event for a given view model as a parameterless callback.
 */
package com.symedor.signply.presentation.documents

fun closeRenameDialogAction(
    viewModel: DocumentViewModel,
): () -> Unit = {
    viewModel.onEvent(DocumentEvent.OnCloseRenameDialogClick)
}
