/*
 * Callback that turns a document's file path into a content URI and passes that URI to the view
 * model as a picked document.
 */
package com.symedor.signply.presentation.documents

import android.content.Context

import androidx.core.content.FileProvider

import com.symedor.signply.domain.model.Document

import java.io.File

internal class OpenDocumentAction(
    private val viewModel: DocumentViewModel,
    private val context: Context,
    private val document: Document
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(
            DocumentEvent.OnPickedDocument(
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    File(document.path)
                )
            )
        )
    }
}
