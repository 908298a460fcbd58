/*
 * Adds the selected document's title and a menu of seven actions to a lazy list. Each row turns a
 * tap into one DocumentEvent sent to the view model. Nothing here holds state: the only value read
 * from DocumentState is selectedDocument. Every effect of a tap, from viewing to renaming, is left
 * to DocumentViewModel.onEvent.
 */
package com.symedor.signply.presentation.documents

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DriveFileRenameOutline
import androidx.compose.material.icons.filled.Reorder
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symedor.signply.R

/**
 * Extension on LazyListScope, so it must be called inside a LazyColumn or similar list builder;
 * the view model is passed in rather than reached through state.
 */
fun LazyListScope.deviceDocumentListContent(
    state: DocumentState,
    viewModel: DocumentViewModel,
) {
    // All eight composables share one item, so the list measures and scrolls them as one block
    // rather than as separately composed entries.
    item {
        // A null selectedDocument or title shows as an empty line, and titles longer than two
        // lines end with an ellipsis.
        Text(
            text = state.selectedDocument?.title.orEmpty(),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(bottom = 20.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Each row pairs a label with an icon whose content description comes from its own string
        // resource, so screen readers get separate wording.
        ListItem(
            headlineContent = { Text(stringResource(R.string.document_action_view)) },
            leadingContent = {
                Icon(
                    Icons.Filled.Visibility,
                    contentDescription = stringResource(R.string.content_desc_document_action_view)
                )
            },
            modifier = Modifier.clickable {
                // Only the event is sent here; what viewing does depends entirely on how the view
                // model handles it.
                viewModel.onEvent(DocumentEvent.ViewSelectedDocument)
            }
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.document_action_share)) },
            leadingContent = {
                Icon(
                    Icons.Filled.Share,
                    contentDescription = stringResource(R.string.content_desc_document_action_share)
                )
            },
            modifier = Modifier.clickable {
                viewModel.onEvent(DocumentEvent.ShareSelectedDocument)
            }
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.document_action_add_pages)) },
            leadingContent = {
                Icon(
                    Icons.Filled.AddPhotoAlternate,
                    contentDescription = stringResource(R.string.content_desc_document_action_add_pages)
                )
            },
            modifier = Modifier.clickable {
                viewModel.onEvent(DocumentEvent.OnAddPagesClick)
            }
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.document_action_reorder_pages)) },
            leadingContent = {
                Icon(
                    Icons.Filled.Reorder,
                    contentDescription = stringResource(R.string.content_desc_document_action_reorder)
                )
            },
            modifier = Modifier.clickable {
                viewModel.onEvent(DocumentEvent.OnReorderPagesClick)
            }
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.document_action_rotate_pages)) },
            leadingContent = {
                Icon(
                    Icons.Filled.RotateRight,
                    contentDescription = stringResource(R.string.content_desc_document_action_rotate)
                )
            },
            modifier = Modifier.clickable {
                viewModel.onEvent(DocumentEvent.OnRotatePagesClick)
            }
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.document_action_delete)) },
            leadingContent = {
                Icon(
                    Icons.Filled.DeleteOutline,
                    contentDescription = stringResource(R.string.content_desc_document_action_delete)
                )
            },
            modifier = Modifier.clickable {
                // The tap sends only a click event, which is distinct from
                // OnConfirmDeleteSelectedDocument, the event that
                // confirmDeleteSelectedDocumentAction sends.
                viewModel.onEvent(DocumentEvent.OnDeleteSelectedDocumentClick)
            }
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.document_action_rename)) },
            leadingContent = {
                Icon(
                    Icons.Filled.DriveFileRenameOutline,
                    contentDescription = stringResource(R.string.content_desc_document_action_rename)
                )
            },
            modifier = Modifier.clickable {
                // Only the click event is sent here; typed text and the final rename go through
                // the separate OnRenameDocumentTextChanged and RenameSelectedDocument events.
                viewModel.onEvent(DocumentEvent.OnRenameSelectedDocumentClick)
            }
        )
    }
}
