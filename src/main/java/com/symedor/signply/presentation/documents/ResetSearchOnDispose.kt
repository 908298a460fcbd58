/*
 * Registers a dispose handler that, when the effect leaves composition, clears the search text and
 * then closes validation.
 */
package com.symedor.signply.presentation.documents

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

fun DisposableEffectScope.resetSearchOnDispose(
    viewModel: DocumentViewModel,
): DisposableEffectResult = onDispose {
    viewModel.onEvent(DocumentEvent.OnSearchTextChanged(""))
    viewModel.onEvent(DocumentEvent.OnCloseValidationClick)
}
