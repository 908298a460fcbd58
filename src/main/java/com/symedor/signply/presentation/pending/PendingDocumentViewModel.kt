/*
 * Sits between the pending-documents screen and the repository, passing synchronous lookups
 * straight through and starting every database or network call in the background. Signing-status
 * writes and the handling of documents not uploaded are queued through one single-thread
 * dispatcher and one mutex, so they take effect in the order the screen calls them. Device
 * association and document fetching each report their progress through their own StateFlow, which
 * starts at Empty, moves to Loading and ends at Success or Failure.
 */
package com.symedor.signply.presentation.pending

import dagger.hilt.android.lifecycle.HiltViewModel
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.api.pending.model.DeviceQRCodeParamsRequest
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.repository.pending.PendingDocumentRepository
import com.symedor.signply.domain.util.Resource
import com.symedor.signplysdk.data.SignplySDKParams
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Hilt builds this ViewModel with the injected repository, so the screen should obtain it through
 * Hilt rather than by calling the constructor.
 */
@HiltViewModel
class PendingDocumentViewModel @Inject constructor(
    private val pendingDocumentRepository: PendingDocumentRepository
) : ViewModel() {

    /**
     * Starting at Empty gives collectors a neutral value before any association has been tried.
     */
    private val _associateDeviceFlow: MutableStateFlow<AssociateDeviceEvent> = MutableStateFlow(AssociateDeviceEvent.Empty)
    val associateDeviceFlow: StateFlow<AssociateDeviceEvent> = _associateDeviceFlow

    /**
     * Taken from the repository once, when the ViewModel is built, so every observer of this
     * ViewModel shares the same LiveData.
     */
    val pendingDocuments : LiveData<List<PendingDocument>> = pendingDocumentRepository.getPendingDocuments()

    /**
     * The status writes and the upload that the screen starts after them run one at a time, in the
     * order started, so the upload sees the status just written: the one thread starts them in that
     * order, and the lock keeps the next one waiting while a database write is suspended.
     */
    private val inOrder = Dispatchers.IO.limitedParallelism(1)
    private val oneAtATime = Mutex()

    fun parseEncryptedQRCode(encryptedQRCode : String): DeviceQRCodeParamsRequest? {
        return pendingDocumentRepository.parseEncryptedQRCode(encryptedQRCode)
    }

    fun getPendingDocumentParams(pendingDocument: PendingDocument): SignplySDKParams {
        return pendingDocumentRepository.getPendingDocumentParams(pendingDocument)
    }

    /**
     * Opening and removing use the plain IO dispatcher without the lock, so they may run alongside
     * the queued status writes and alongside each other.
     */
    fun makeOpenedPendingDocument(pendingDocument: PendingDocument) {
        // GlobalScope is not cancelled when the ViewModel is cleared, so a write started as the
        // screen closes still runs to the end.
        GlobalScope.launch(Dispatchers.IO) {
            pendingDocumentRepository.makeOpenedPendingDocument(pendingDocument)
        }
    }

    /**
     * The signed, erroneous, deleted and rejected writes, and the not-uploaded handling below, all
     * share inOrder and oneAtATime, so two calls such as signed then rejected complete in that
     * order.
     */
    fun makeSignedPendingDocument(pendingDocument: PendingDocument, signedUri: Uri) {
        GlobalScope.launch(inOrder) {
            oneAtATime.withLock { pendingDocumentRepository.makeSignedPendingDocument(pendingDocument, signedUri) }
        }
    }

    fun makeErroneousPendingDocument(pendingDocument: PendingDocument, reason: String) {
        GlobalScope.launch(inOrder) {
            oneAtATime.withLock { pendingDocumentRepository.makeErroneousPendingDocument(pendingDocument, reason) }
        }
    }

    fun makeDeletedPendingDocument(pendingDocument: PendingDocument, reason: String) {
        GlobalScope.launch(inOrder) {
            oneAtATime.withLock { pendingDocumentRepository.makeDeletedPendingDocument(pendingDocument, reason) }
        }
    }

    fun makeRejectedPendingDocument(pendingDocument: PendingDocument, reason: String) {
        GlobalScope.launch(inOrder) {
            oneAtATime.withLock { pendingDocumentRepository.makeRejectedPendingDocument(pendingDocument, reason) }
        }
    }

    fun removePendingDocuments(signFromAppDeviceURL: String?, signFromAppDeviceUUID: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            pendingDocumentRepository.removePendingDocuments(signFromAppDeviceURL, signFromAppDeviceUUID)
        }
    }

    /**
     * Queued behind any status writes already started, so it sees their results.
     */
    fun handlePendingDocumentsNotUploaded() {
        GlobalScope.launch(inOrder) {
            oneAtATime.withLock { pendingDocumentRepository.handlePendingDocumentsNotUploaded() }
        }
    }

    fun associateDevice(deviceQRCodeParamsRequest: DeviceQRCodeParamsRequest) {
        // Unlike the writes above, this work is tied to viewModelScope and is cancelled when the
        // ViewModel is cleared, which can leave the flow at Loading.
        viewModelScope.launch(Dispatchers.IO) {

            // Set before the request, so the UI can show progress while the repository call is in
            // flight.
            _associateDeviceFlow.value = AssociateDeviceEvent.Loading

            val associateDeviceResponse = pendingDocumentRepository.associateDevice(deviceQRCodeParamsRequest)

            // A Resource that is neither Error nor Success leaves the flow at Loading.
            if (associateDeviceResponse is Resource.Error) {
                val error = associateDeviceResponse.message;
                _associateDeviceFlow.value = AssociateDeviceEvent.Failure(error!!)
            } else if (associateDeviceResponse is Resource.Success) {
                _associateDeviceFlow.value = AssociateDeviceEvent.Success
            }



        }
    }

    /**
     * Works the same way as the association flow, but for fetching pending documents.
     */
    private val _fetchDocumentFlow: MutableStateFlow<FetchDocumentEvent> = MutableStateFlow(FetchDocumentEvent.Empty)
    val fetchDocumentFlow: StateFlow<FetchDocumentEvent> = _fetchDocumentFlow

    fun fetchDocuments() {
        viewModelScope.launch(Dispatchers.IO) {
            _fetchDocumentFlow.value = FetchDocumentEvent.Loading

            val fetchPendingDocumentResponse = pendingDocumentRepository.fetchPendingDocuments()

            if (fetchPendingDocumentResponse is Resource.Error) {
                val error = fetchPendingDocumentResponse.message;
                _fetchDocumentFlow.value = FetchDocumentEvent.Failure(error!!)
            } else if (fetchPendingDocumentResponse is Resource.Success) {
                _fetchDocumentFlow.value = FetchDocumentEvent.Success
            }

        }
    }

    /**
     * Failure is a plain class, so every failure is a new value and is emitted even when its text
     * repeats. The object states compare equal to themselves.
     */
    sealed class AssociateDeviceEvent {
        object Loading: AssociateDeviceEvent()
        object Empty: AssociateDeviceEvent()
        class Failure(val errorText: String): AssociateDeviceEvent()
        object Success: AssociateDeviceEvent()
    }

    sealed class FetchDocumentEvent {
        object Loading: FetchDocumentEvent()
        object Empty: FetchDocumentEvent()
        class Failure(val errorText: String): FetchDocumentEvent()
        object Success: FetchDocumentEvent()
    }
}
