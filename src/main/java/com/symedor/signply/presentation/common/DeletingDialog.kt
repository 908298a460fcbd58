/*
 * Asks the user to confirm deleting a document and names it through a formatted string resource.
 * Dismissing the dialog and pressing "No" both send the same close event, while "Si" sends the
 * confirm event. The dialog keeps no state of its own, so the view model decides whether it shows
 * and what gets deleted.
 */
package com.symedor.signply.presentation.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.symedor.signply.R
import com.symedor.signply.domain.model.Document
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel

@Composable
fun DeletingDialog(viewModel: DocumentViewModel, document: Document) {
    // The confirm event carries no document, so the view model must already hold the selected one.
    // The document parameter here only supplies the title shown in the message.
    AlertDialog(
        onDismissRequest = {
            viewModel.onEvent(DocumentEvent.OnCloseDeleteDialogClick)
        },
        confirmButton = {
            TextButton(
                onClick = {
                    viewModel.onEvent(DocumentEvent.OnConfirmDeleteSelectedDocument)
                }
            ) {
                Text("Si")
            }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    viewModel.onEvent(DocumentEvent.OnCloseDeleteDialogClick)
                }
            ) {
                Text("No")
            }
        },
        title = { },
        text = {
            Text(stringResource(R.string.delete_document_message, document.title))
        }
    )
}
