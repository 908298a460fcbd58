/*
 * Exposes the results of repository calls for signing document sets to the UI as LiveData. Each
 * public method launches a coroutine in viewModelScope, collects a Flow from PSCRepository and
 * writes every emitted value into its own private MutableLiveData. Observers read that value
 * through a read-only getter. The historic list arrives as PagingData; every other result is
 * wrapped in DataState. Calls are independent of each other, and repeating one starts another
 * collector that writes to the same LiveData.
 */
package com.symedor.signply.presentation.psc

import dagger.hilt.android.lifecycle.HiltViewModel
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.symedor.signply.api.psc.model.PSCErrorResponse
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.api.psc.model.PSCItemDetailResponse
import com.symedor.signply.api.psc.model.PSCItemRecipientResponse
import com.symedor.signply.model.PSCAuditTrailItem
import com.symedor.signply.model.PSCDownloadableDocument
import com.symedor.signply.repository.psc.PSCRepository
import com.symedor.signply.state.DataState
import com.symedor.signplypscsdk.model.PSCCreateItem
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

@HiltViewModel
class PSCViewModel @Inject constructor(
    private val pscRepository: PSCRepository
) : ViewModel() {

    /**
     * Each private mutable field below is paired with a read-only getter, so only this class can
     * set values while observers always see the latest one.
     */
    private val _pscItemsState = MutableLiveData<PagingData<PSCHistoricItemResponse>>()
    val pscItemsState: LiveData<PagingData<PSCHistoricItemResponse>> get() = _pscItemsState

    private val _pscAuditTrail = MutableLiveData<DataState<List<PSCAuditTrailItem>>>()
    val pscAuditTrail: LiveData<DataState<List<PSCAuditTrailItem>>> get() = _pscAuditTrail

    private val _pscItemDetailsState = MutableLiveData<DataState<PSCItemDetailResponse>>()
    val pscItemDetailsState: LiveData<DataState<PSCItemDetailResponse>> get() = _pscItemDetailsState

    private val _downloadedUri = MutableLiveData<DataState<Uri>>()
    val downloadedUri: LiveData<DataState<Uri>> get() = _downloadedUri

    private val _downloadedEvidenceUri = MutableLiveData<DataState<Uri>>()
    val downloadedEvidenceUri: LiveData<DataState<Uri>> get() = _downloadedEvidenceUri

    private val _cancelledDocumentSetId = MutableLiveData<DataState<String>>()
    val cancelledDocumentSetId: LiveData<DataState<String>> get() = _cancelledDocumentSetId

    private val _resendedDocumentSetId = MutableLiveData<DataState<String>>()
    val resendedDocumentSetId: LiveData<DataState<String>> get() = _resendedDocumentSetId

    private val _documentSetError = MutableLiveData<DataState<PSCErrorResponse>>()
    val documentSetError: LiveData<DataState<PSCErrorResponse>> get() = _documentSetError

    private val _createdDocumentSetName = MutableLiveData<DataState<String>>()
    val createdDocumentSetName: LiveData<DataState<String>> get() = _createdDocumentSetName

    /**
     * Forwards the item description and the chosen file Uri to the repository and publishes the
     * emitted name state.
     */
    fun createPSCItem(pscCreateItem: PSCCreateItem, uri: Uri) {
        viewModelScope.launch {
            pscRepository.createItem(pscCreateItem, uri)
                .collect {
                    // Assigning value directly works because viewModelScope runs on the main
                    // dispatcher. Each emission, such as a loading state followed by a result,
                    // replaces the previous one.
                    _createdDocumentSetName.value = it
                }
        }
    }

    fun getHistoricPSCItems() {
        // Main is named explicitly because the collected PagingData is assigned with value, which
        // must happen on the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            // cachedIn(this) ties the page cache to this launched coroutine, so the cache lives
            // until viewModelScope is cancelled when the view model is cleared. A second call
            // builds a separate cache.
            pscRepository.getHistoric()
                .cachedIn(this)
                .collect {
                    _pscItemsState.value = it
                }
        }
    }

    fun getItemDetails(id: String) {
        viewModelScope.launch {
            pscRepository.getItemDetails(id)
                .collect {
                    _pscItemDetailsState.value = it
                }
        }
    }

    /**
     * The document and recipient lists are passed unchanged to the repository together with the
     * set id.
     */
    fun getAudiTrail(documentSetId: String, documents: List<PSCDownloadableDocument>, recipients: List<PSCItemRecipientResponse>) {
        viewModelScope.launch {
            pscRepository.getAuditTrail(documentSetId, documents, recipients)
                .collect {
                    _pscAuditTrail.value = it
                }
        }
    }

    fun downloadDocument(documentSetId: String, documentId: String) {
        viewModelScope.launch {
            pscRepository.downloadDocument(documentSetId, documentId)
                .collect {
                    _downloadedUri.value = it
                }
        }
    }

    /**
     * Only the set id is needed here, unlike downloadDocument, and the resulting Uri goes to a
     * separate LiveData so the two downloads don't overwrite each other.
     */
    fun downloadEvidence(documentSetId: String) {
        viewModelScope.launch {
            pscRepository.downloadEvidence(documentSetId)
                .collect {
                    _downloadedEvidenceUri.value = it
                }
        }
    }

    /**
     * Runs synchronously on the caller's thread, with no coroutine and no result published.
     */
    fun handleLocalDocumentButtonPressed() {
        pscRepository.handleLocalDocumentRedirect()
    }

    /**
     * The emitted DataState carries a String, published as the cancelled set id.
     */
    fun cancel(documentSetId: String) {
        viewModelScope.launch {
            pscRepository.cancelDocumentSet(documentSetId)
                .collect {
                    _cancelledDocumentSetId.value = it
                }
        }
    }

    /**
     * Same pattern as cancel, but results go to their own LiveData so cancel and resend outcomes
     * stay separate.
     */
    fun resend(documentSetId: String) {
        viewModelScope.launch {
            pscRepository.resendDocumentSet(documentSetId)
                .collect {
                    _resendedDocumentSetId.value = it
                }
        }
    }

    /**
     * Fetches the error details for a set and publishes them as DataState of PSCErrorResponse.
     */
    fun getDocumentSetError(documentSetId: String) {
        viewModelScope.launch {
            pscRepository.getDocumentSetError(documentSetId)
                .collect {
                    _documentSetError.value = it
                }
        }
    }
}
