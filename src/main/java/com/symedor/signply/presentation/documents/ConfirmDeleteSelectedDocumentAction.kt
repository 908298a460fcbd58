/*
 * Builds a no-argument callback that sends the delete-confirmation event to the view model.
 */
package com.symedor.signply.presentation.documents

fun confirmDeleteSelectedDocumentAction(
    viewModel: DocumentViewModel,
): () -> Unit = {
    viewModel.onEvent(DocumentEvent.OnConfirmDeleteSelectedDocument)
}
