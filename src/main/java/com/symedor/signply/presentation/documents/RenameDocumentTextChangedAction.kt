/*
 * Returns a callback that forwards each typed string, unchanged, as a rename-text-changed event.
 */
package com.symedor.signply.presentation.documents

fun renameDocumentTextChangedAction(
    viewModel: DocumentViewModel,
): (String) -> Unit = { text: String ->
    viewModel.onEvent(DocumentEvent.OnRenameDocumentTextChanged(text))
}
