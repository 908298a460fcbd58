/*
 * Connects the screen to LocalDocumentRepository: each public method either forwards a call
 * directly or launches a coroutine in viewModelScope that writes to one of two LiveData holders.
 * getDocuments and getPendingDocuments both write the same document list, so whichever emits last
 * decides what observers see. Deletes and renames end by calling getDocuments without a filter,
 * which replaces any filtered list.
 */
package com.symedor.signply.presentation.local

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.symedor.signply.model.LocalDocument
import com.symedor.signply.repository.local.LocalDocumentRepository
import com.symedor.signply.state.DataState
import com.symedor.signplysdk.data.SignplySDKParams
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

@HiltViewModel
class LocalDocumentViewModel @Inject constructor(
    private val localDocumentRepository: LocalDocumentRepository
) : ViewModel() {

    private val _documentsLiveData = MutableLiveData<List<LocalDocument>>()
    private val documentsLiveData: LiveData<List<LocalDocument>> = _documentsLiveData

    /**
     * Holds the progress of the latest URI import: Loading while the repository works, then the
     * DataState the repository returns.
     */
    private val _uri = MutableLiveData<DataState<Uri>>()
    private val uri : LiveData<DataState<Uri>> = _uri

    /**
     * Loading is posted before the repository call, so observers see progress first and the final
     * result once the call returns.
     */
    fun handleDocumentUri(documentUri: Uri) {
        viewModelScope.launch {
            _uri.postValue(DataState.Loading)

            val result = localDocumentRepository.handleDocumentUri(documentUri = documentUri)

            _uri.postValue(result)
        }
    }

    /**
     * Each call starts a new collection that stays active for the ViewModel's lifetime. Setting
     * value directly works because viewModelScope runs on the main thread.
     */
    fun getDocuments(filterName: String? = null) {
        viewModelScope.launch {
            localDocumentRepository.getLocalDocuments(filterName)
                .collect { documents ->
                    _documentsLiveData.value = documents
                }
        }
    }

    fun canSign(mimeType: String): Boolean {
        return localDocumentRepository.canSign(mimeType = mimeType)
    }

    fun getPendingDocuments() {
        viewModelScope.launch {
            localDocumentRepository.getPendingDocuments()
                .collect {documents ->
                    _documentsLiveData.value = documents
                }
        }
    }

    fun getDocumentsLiveData(): LiveData<List<LocalDocument>> = documentsLiveData

    /*
    * Function to remove a document
    * */
    private fun removeDocument(document: LocalDocument) {
        viewModelScope.launch {
            localDocumentRepository.deleteLocalDocument(document)
            getDocuments() // Actualiza la lista de documentos después de eliminar uno.
        }
    }

    /**
     * Each document gets its own coroutine, delete and unfiltered refresh. Removing three
     * documents therefore causes three deletions and three getDocuments calls.
     */
    fun removeDocuments(documents: List<LocalDocument>) {
        documents.forEach { document ->
            removeDocument(document)
        }
    }

    /*
    * Function to rename a local document
    * */
    fun renameDocument(document: LocalDocument, newName: String) {
        viewModelScope.launch {
            // The repository receives a File built from the document's stored path, along with the
            // new name unchanged.
            localDocumentRepository.renameLocalDocument(originalFile = File(document.path), newName)
            getDocuments()
        }
    }

    fun getUri(): LiveData<DataState<Uri>> {
        return uri
    }

    fun getLocalSignParams(uri: Uri): SignplySDKParams {
        return localDocumentRepository.getLocalDocumentSignatureParams(uri)
    }

    fun handleSignedDocument() {
        localDocumentRepository.handleSignedDocument()
    }

    /**
     * uri defaults to null when the error does not concern a particular document.
     */
    fun handleSignplySDKError(throwable: Throwable, uri: Uri? = null) {
        viewModelScope.launch {
            localDocumentRepository.handleSignplySDKError(
                throwable = throwable,
                uri = uri
            )
        }
    }

    fun handleShareDocument() {
        localDocumentRepository.handleShareDocument()
    }

    fun handleRemotePSCButtonPressed(){
        localDocumentRepository.handleRemotePSCRedirect()
    }
}
