/*
 * Lets the user type a new name for a document, then confirm or cancel through view model events.
 * Dismissing the dialog and pressing "No" both send the close event. "Si" sends
 * RenameSelectedDocument, which carries no text, so the view model renames with its own stored
 * text.
 */
package com.symedor.signply.presentation.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel

@Composable
fun RenamingDialog(viewModel: DocumentViewModel) {
    // The field shows renameDocumentText from this state, and each keystroke goes back as
    // OnRenameDocumentTextChanged. The typed name therefore lives only in the view model, and the
    // field changes only after that state updates.
    val state = viewModel.state.value
    AlertDialog(
        onDismissRequest = {
            viewModel.onEvent(DocumentEvent.OnCloseRenameDialogClick)
        },
        confirmButton = {
            TextButton(
                onClick = {
                    viewModel.onEvent(DocumentEvent.RenameSelectedDocument)
                }
            ) {
                Text("Si")
            }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    viewModel.onEvent(DocumentEvent.OnCloseRenameDialogClick)
                }
            ) {
                Text("No")
            }
        },
        title = { },
        text = {
            TextField(
                value = state.renameDocumentText,
                onValueChange = { viewModel.onEvent(DocumentEvent.OnRenameDocumentTextChanged(it)) },
                label = { },
                trailingIcon = { })
        }
    )
}
