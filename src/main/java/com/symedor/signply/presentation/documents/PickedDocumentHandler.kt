/*
 * Turns a picked file into a content URI and reports it to the document view model as a
 * picked-document event.
 */
package com.symedor.signply.presentation.documents

import android.content.Context
import androidx.core.content.FileProvider
import java.io.File

/**
 * Handler for when a document file is picked.
 */
class PickedDocumentHandler(
    private val viewModel: DocumentViewModel,
    private val context: Context
) : (File) -> Unit {
    override fun invoke(file: File) {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
        // provider path covers the file.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            File(file.path)
        )
        viewModel.onEvent(
            DocumentEvent.OnPickedDocument(uri, true)
        )
    }
}
