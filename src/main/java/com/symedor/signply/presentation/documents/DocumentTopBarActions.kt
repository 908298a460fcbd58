/*
 * Builds the top bar's action icons from the current document state, with each icon sending its
 * own event to the view model. The offline, grid/list and search icons appear only under the
 * conditions below, while the scanner icon is always shown.
 */
package com.symedor.signply.presentation.documents

import android.content.Context
import android.os.Build
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.symedor.signply.presentation.components.GridListToggleButton

/**
 * The context is passed through to the offline event rather than being used here.
 */
internal val topBarActions: @Composable RowScope.(
    state: DocumentState,
    viewModel: DocumentViewModel,
    context: Context
) -> Unit =
    { state, viewModel, context ->
        if (!state.hasInternetConnection) {
            // Shown only while the state reports no internet connection.
            IconButton(
                onClick = {
                    viewModel.onEvent(DocumentEvent.OnNoInternetConnectionClick(context))
                }
            ) { NoInternetConnectionIcon() }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && state.documents.isNotEmpty()
            && state.selectedTabIndex == 0
        ) {
            // Needs Android API 28 or newer, at least one document, and the first tab selected.
            GridListToggleButton(
                gridMode = state.gridMode,
                onClick = {
                    viewModel.onEvent(DocumentEvent.OnGridListClick)
                }
            )
        }

        if (state.documents.size > 5 && state.selectedTabIndex == 0) {
            // Needs more than five documents on the first tab, so a list of 6 shows it and a list
            // of 5 does not.
            IconButton(
                onClick = {
                    viewModel.onEvent(DocumentEvent.OnSearchClick)
                }
            ) { SearchIcon() }
        }

        IconButton(
            onClick = {
                viewModel.onEvent(DocumentEvent.OnDocumentScannerClick)
            }
        ) { DocumentScannerIcon() }
    }
