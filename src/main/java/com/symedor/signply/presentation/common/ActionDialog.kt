/*
 * Shows a modal dialog that lists the actions available for one document. Every row and the cancel
 * button only pass a DocumentEvent to the view model, which decides what each choice does. The
 * dialog keeps no state of its own, so the caller decides when it is shown.
 */
package com.symedor.signply.presentation.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.Document
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel

/**
 * Takes the view model instead of separate callbacks, so every user choice reaches it only through
 * onEvent. The document is used here only for its title.
 */
@Composable
fun ActionDialog(viewModel: DocumentViewModel, document: Document) {
    // Dismissing by tapping outside or pressing back sends the same OnCloseAction as the cancel
    // button, so closing is handled in one place. The confirmButton and title slots are empty
    // because the action rows take their place.
    AlertDialog(
        onDismissRequest = {
            viewModel.onEvent(DocumentEvent.OnCloseAction)
        },
        confirmButton = {},
        title = {},
        dismissButton = {
            TextButton(
                onClick = {
                    viewModel.onEvent(DocumentEvent.OnCloseAction)
                }) {
                Text(stringResource(R.string.cancel))
            }
        },
        text = {
            LazyColumn {
                // All content sits in a single item, so the lazy list composes it as one block,
                // but it can still scroll when the dialog is shorter than its rows.
                item {
                    // A long title is cut to two lines with an ellipsis so it cannot crowd out the
                    // action rows below it.
                    Text(
                        document.title, modifier = Modifier.padding(bottom = 20.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleLarge
                    )

                    // Each whole ListItem is clickable and sends an event that carries no
                    // document, so the view model must already hold the selected document.
                    ListItem(
                        modifier = Modifier.clickable {
                            viewModel.onEvent(DocumentEvent.ShareSelectedDocument)
                        },
                        headlineContent = { Text(stringResource(R.string.share_document)) },
                        leadingContent = {}
                    )
                    ListItem(
                        modifier = Modifier.clickable {
                            viewModel.onEvent(DocumentEvent.SendByEmailSelectedDocument)
                        },
                        headlineContent = { Text(stringResource(R.string.send_by_email)) },
                        leadingContent = {}
                    )
                    ListItem(
                        modifier = Modifier.clickable {
                            viewModel.onEvent(DocumentEvent.ValidateSelectedDocument)
                        },
                        headlineContent = { Text(stringResource(R.string.validate_signatures)) },
                        leadingContent = {}
                    )
                    ListItem(
                        modifier = Modifier.clickable {
                            viewModel.onEvent(DocumentEvent.SignSelectedDocument)
                        },
                        headlineContent = { Text(stringResource(R.string.sign_document)) },
                        leadingContent = {}
                    )
                    ListItem(
                        modifier = Modifier.clickable {
                            viewModel.onEvent(DocumentEvent.SaveSelectedDocumentClick)
                        },
                        headlineContent = { Text(stringResource(R.string.save_on_folder)) },
                        leadingContent = {}
                    )
                    // No row sends OnCloseAction, so whether the dialog closes after a choice
                    // depends on how the view model handles each event.
                    ListItem(
                        modifier = Modifier.clickable {
                            viewModel.onEvent(DocumentEvent.OnDeleteSelectedDocumentClick)
                        },
                        headlineContent = { Text(stringResource(R.string.delete)) },
                        leadingContent = {}
                    )
                    // Adding an action means adding another ListItem here with its own
                    // DocumentEvent.
                    ListItem(
                        modifier = Modifier.clickable {
                            viewModel.onEvent(DocumentEvent.OnRenameSelectedDocumentClick)
                        },
                        headlineContent = { Text(stringResource(R.string.rename_document)) },
                        leadingContent = {}
                    )
                }
            }
        }
    )
}
