/*
 * Shows the validation screen for the document state's validation URI and routes its dismissal to
 * the close-validation event.
 */
package com.symedor.signply.presentation.home

import androidx.compose.runtime.Composable
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentState
import com.symedor.signply.presentation.documents.DocumentViewModel
import com.symedor.signply.presentation.validation.ValidationScreen

@Composable
internal fun HomeScreenValidationContent(state: DocumentState, viewModel: DocumentViewModel) {
    // When validationUri is null, the return leaves before ValidationScreen is called, so nothing
    // is drawn.
    ValidationScreen(
        uri = state.validationUri ?: return,
        documentViewModel = viewModel,
        onDismiss = { viewModel.onEvent(DocumentEvent.OnCloseValidationClick) }
    )
}
