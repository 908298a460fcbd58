/*
 * Callback bound to one document that, when invoked, reports an action click on that document to
 * the view model.
 */
package com.symedor.signply.presentation.documents

import com.symedor.signply.domain.model.Document

internal class ActionDocumentAction(
    private val viewModel: DocumentViewModel,
    private val document: Document
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(DocumentEvent.OnActionDocumentClick(document))
    }
}
