/*
 * Connects the screen to ExternalWebRepository. Each public method launches a coroutine in
 * viewModelScope that calls one repository method, and the coroutine is cancelled if the ViewModel
 * is cleared. handleUri and uploadDocument report progress on their LiveData: first Loading, then
 * Success or Error. uploadPengingDocuments and sendEvent publish nothing, so their outcome is not
 * visible to observers.
 */
package com.symedor.signply.presentation.external.web

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.api.external_web.model.ExternalWebEvent
import com.symedor.signply.repository.external.ExternalWebRepository
import com.symedor.signply.state.DataState
import com.symedor.signply.domain.util.Resource
import com.symedor.signplysdk.data.SignplySDKParams
import javax.inject.Inject
import kotlinx.coroutines.launch

@dagger.hilt.android.lifecycle.HiltViewModel
class ExternalWebViewModel @Inject constructor(
    private val externalWebRepository: ExternalWebRepository
) : ViewModel() {

    /**
     * Holds the SDK parameters resolved from an incoming URI, wrapped in DataState. Only handleUri
     * writes to it.
     */
    private val _signplySDKParams = MutableLiveData<DataState<SignplySDKParams>>()
    val signplySDKParams: LiveData<DataState<SignplySDKParams>>
        get() = _signplySDKParams

    private val _uploadDocumentState = MutableLiveData<DataState<Unit>>()
    val uploadDocumentState: MutableLiveData<DataState<Unit>>
        get() = _uploadDocumentState

    fun uploadPengingDocuments() {
        viewModelScope.launch {
            externalWebRepository.uploadPendingDocuments()
        }
    }

    /**
     * A repeated call starts a second coroutine. The value observers end up with is whichever
     * finishes last.
     */
    fun handleUri(uri: Uri?) {
        viewModelScope.launch {
            // Loading is posted before the repository call so observers can show progress while it
            // runs.
            _signplySDKParams.value = DataState.Loading
            val authResult = externalWebRepository.handleUri(uri)
            // A Resource that is neither Success nor Error changes nothing, so Loading stays as
            // the last value.
            when (authResult) {
                is Resource.Success -> {
                    _signplySDKParams.value = DataState.Success(authResult.data!!)
                }
                is Resource.Error -> {
                    // Only the message text of the repository error survives; it is rewrapped in a
                    // new Exception.
                    _signplySDKParams.value = DataState.Error(Exception(authResult.message))
                }
                else -> {}
            }
        }
    }

    fun uploadDocument(documentUri: Uri) {
        viewModelScope.launch {
            // Same Loading, then Success or Error sequence as handleUri, but published on the
            // upload state.
            _uploadDocumentState.value = DataState.Loading
            val uploadResult = externalWebRepository.uploadDocument(documentUri)
            when (uploadResult) {
                is Resource.Success -> {
                    _uploadDocumentState.value = DataState.Success(uploadResult.data!!)
                }
                is Resource.Error -> {
                    _uploadDocumentState.value = DataState.Error(Exception(uploadResult.message))
                }
                else -> {}
            }
        }
    }

    fun sendEvent(event: ExternalWebEvent, isSuccessful: Boolean) {
        viewModelScope.launch {
            externalWebRepository.sendDocumentEvent(event, isSuccessful)
        }
    }
}
