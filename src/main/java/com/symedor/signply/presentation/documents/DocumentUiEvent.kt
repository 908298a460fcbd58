package com.symedor.signply.presentation.documents

/**
 * The one-shot effects of DocumentViewModel.eventFlow: these few for the home screen, and the
 * DocumentViewModel.UiEvent subtypes that both screens hand to their event handler.
 */
abstract class DocumentUiEvent {
    data class ShowSnackbar(val message: String) : DocumentUiEvent()
    data class Loading(val loading: Boolean) : DocumentUiEvent()
    data object LaunchDocumentPicker : DocumentUiEvent()
    data object StartScannerService : DocumentUiEvent()
    data class StartSaveDocument(val fileName: String) : DocumentUiEvent()
    data object PremiumView : DocumentUiEvent()
}
