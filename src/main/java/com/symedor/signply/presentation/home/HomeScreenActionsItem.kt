/*
 * Places three home-screen action callbacks in a lazy-list item by rendering HomeScreenActions.
 * Picking and scanning only forward events to the view model. Validation instead calls the held
 * launcher directly.
 */
package com.symedor.signply.presentation.home

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel

internal class HomeScreenActionsItem(
    private val viewModel: DocumentViewModel,
    private val validationLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
) {
    @Composable
    fun LazyItemScope.Content() = HomeScreenActions(
        onPickDocumentClick = {
            viewModel.onEvent(DocumentEvent.PickDocument)
        },
        onValidateAuthenticityClick = {
            validationLauncher.launch(input = arrayOf("application/pdf"))
        },
        onScanDocumentClick = {
            viewModel.onEvent(DocumentEvent.OnDocumentScannerClick)
        }
    )
}
