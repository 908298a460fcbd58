/*
 * Builds a parameterless callback that sends the commit-rename event to the view model.
 */
package com.symedor.signply.presentation.documents

fun renameSelectedDocumentAction(
    viewModel: DocumentViewModel,
): () -> Unit = {
    viewModel.onEvent(DocumentEvent.RenameSelectedDocument)
}
