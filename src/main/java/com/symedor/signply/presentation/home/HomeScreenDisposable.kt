/*
 * Implements the disposable-effect result so that disposal sends the view model the same event
 * that closing validation sends.
 */
package com.symedor.signply.presentation.home

import androidx.compose.runtime.DisposableEffectResult
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel

internal class HomeScreenDisposable(
    private val viewModel: DocumentViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.onEvent(DocumentEvent.OnCloseValidationClick)
    }
}
