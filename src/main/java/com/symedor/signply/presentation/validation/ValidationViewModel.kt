/*
 * Turns validation screen events into Compose state changes and repository calls. onEvent routes
 * each ValidationEvent: Validate and DownloadPDF start repository flows, collected in
 * viewModelScope, that carry the current passwordText. Loading results toggle isLoading or
 * isDownloading. A successful validation stores Base64-encoded content, and a successful download
 * emits a one-off event. Errors either emit snackbar events through eventFlow or open the password
 * dialog.
 */
package com.symedor.signply.presentation.validation

import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.domain.repository.DocumentRepository
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.domain.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class ValidationViewModel @Inject constructor(
    private val repository: DocumentRepository
) : ViewModel() {

    private val _state: MutableState<ValidationState> = mutableStateOf(ValidationState())
    val state: State<ValidationState> = _state

    /**
     * With no replay or buffer, events emitted while nothing collects are lost, and emit suspends
     * until active collectors receive them.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    fun onEvent(event: ValidationEvent) {
        when (event) {
            is ValidationEvent.Validate -> {
                validateDocument(event.uri)
            }
            is ValidationEvent.DownloadPDF -> {
                // A download needs an existing validation result and no running download, so after
                // OnDismiss clears the content, downloads stay blocked until the next successful
                // validation.
                if (state.value.htmlContentB64.isNotBlank() && !state.value.isDownloading) {
                    downloadValidatedDocument(event.uri)
                }
            }
            is ValidationEvent.OnClosePasswordDialog -> {
                _state.value = _state.value.copy(passwordDialog = false)
            }
            is ValidationEvent.OnPasswordTextChanged -> {
                _state.value = _state.value.copy(passwordText = event.text)
            }
            is ValidationEvent.OnDismiss -> {
                _state.value = _state.value.copy(htmlContentB64 = "")
            }
        }
    }

    private fun downloadValidatedDocument(uri: Uri) {
        // The password is read once, when the flow is built; each call launches its own
        // collection, which is cancelled when the view model is cleared.
        repository.downloadValidatedDocument(uri, state.value.passwordText).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    _state.value = _state.value.copy(isDownloading = result.isLoading)
                }
                is Resource.Error -> {
                    _eventFlow.emit(UiEvent.ShowSnackbar(result.message ?: "Error"))
                }
                is Resource.Success -> {
                    _eventFlow.emit(UiEvent.OnDocumentDownloaded(result.data ?: "OK"))
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun validateDocument(uri: Uri) {
        // Repeated Validate events are not merged; each starts a separate collection with the
        // password typed at that moment.
        repository.validateDocument(uri, state.value.passwordText).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    _state.value = _state.value.copy(isLoading = result.isLoading)
                }
                is Resource.Error -> {
                    // Premium errors are checked first; only other errors whose message equals the
                    // password constant open the dialog, so a later Validate carries the entered
                    // passwordText.
                    if (result.isPremiumRequired) {
                        _eventFlow.emit(UiEvent.ShowRequiresPremiumSnackbar(result.message ?: "Premium Required"))
                    } else if (result.message == Constants.PASSWORD_REQUIRED_DOCUMENT_VALIDATION) {
                        // The document is protected: ask the user for its password
                        _state.value = _state.value.copy(passwordDialog = true)
                    } else {
                        _eventFlow.emit(UiEvent.ShowSnackbar(result.message ?: "Error"))
                    }
                }
                is Resource.Success -> {
                    // Base64.DEFAULT inserts a line break every 76 characters of output.
                    val b64 = Base64.encodeToString(result.data, Base64.DEFAULT)
                    _state.value = _state.value.copy(htmlContentB64 = b64!!)
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * One-off screen events go through eventFlow instead of state, so each one is delivered once
     * rather than persisting.
     */
    sealed class UiEvent {
        data class ShowSnackbar(val message: String) : UiEvent()
        data class ShowRequiresPremiumSnackbar(val message: String) : UiEvent()
        data class OnDocumentDownloaded(val message: String) : UiEvent()
    }
}
