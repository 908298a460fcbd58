/*
 * Runs the documents screen: it holds a Compose-observable DocumentState and sends one-shot UI
 * events through a shared flow, and onEvent is the single entry point for every user action.
 * Dialog flows share the selectedDocument field. An action click stores the document, and a later
 * handler reads it, asks the repository for a shareable uri or intent, clears the selection and
 * emits an event for the UI. Picked, scanned, shared-in and re-opened documents all go through
 * processPickedDocument, which turns repository results into a SignDocument event. The signing
 * result comes back through handleOnSignedDocument, which can route into processPickedDocument
 * again.
 */
package com.symedor.signply.presentation.documents

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.R
import com.symedor.signply.domain.ConnectivityObserver
import com.symedor.signply.domain.model.Document
import com.symedor.signply.domain.repository.DocumentRepository
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import com.symedor.signplysdk.contract.SignplySDKIntentResult
import com.symedor.signplysdk.data.SignplySDKParams
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@HiltViewModel
class DocumentViewModel @Inject constructor(
    private val repository: DocumentRepository,
    private val userRepository: UserRepository,
    private val connectivityObserver: ConnectivityObserver
) : ViewModel() {

    /**
     * gridMode is read from userRepository only once, at construction. Later toggles change the
     * state and are written back through updateGridListMode.
     */
    private val _state = mutableStateOf(DocumentState(gridMode = userRepository.isGridMode()))
    val state: State<DocumentState> = _state

    /**
     * No replay is configured, so an event emitted while nothing collects is not replayed to a
     * later collector.
     */
    private val _eventFlow = MutableSharedFlow<DocumentUiEvent>()
    val eventFlow = _eventFlow.asSharedFlow()

    init {
        viewModelScope.launch {
            try {
                // collectLatest cancels the handling of the previous status when a new one
                // arrives. A user refresh is started only when the stored flag is exactly false,
                // so a return after a reported loss refreshes once, and repeated Available
                // statuses do not.
                connectivityObserver.observe().collectLatest { status ->
                    if (status == ConnectivityObserver.Status.Available) {
                        if (_state.value.hasInternetConnection == false) {
                            // launchIn uses viewModelScope rather than the collectLatest block, so
                            // the next connectivity status does not cancel the refresh.
                            userRepository.refreshUserIfLogged().launchIn(viewModelScope)
                        }
                        _state.value = _state.value.copy(
                            hasInternetConnection = true
                        )
                    } else {
                        _state.value = _state.value.copy(
                            hasInternetConnection = false
                        )
                    }
                }
            } catch (e: IllegalStateException) {
                // Once this catch runs, collection has ended and hasInternetConnection stops
                // following connectivity for the rest of the ViewModel's life.
                e.printStackTrace()
            }
        }
    }

    /**
     * State updates here run synchronously on the caller's thread. Branches that emit events or
     * call suspend functions launch a coroutine in viewModelScope instead.
     */
    fun onEvent(event: DocumentEvent) {
        when (event) {
            is DocumentEvent.OnNoInternetConnectionClick -> {
                // The message is resolved through the context carried by the event, because the
                // ViewModel holds none.
                val text = event.context.getString(R.string.no_internet_available)
                _state.value = _state.value.copy(
                    errorDialog = true,
                    error = text
                )
            }
            is DocumentEvent.PickDocument -> viewModelScope.launch { _eventFlow.emit(UiEvent.PickDocument) }
            is DocumentEvent.OnHandleIntent -> handleIntent(event.intent)
            is DocumentEvent.OnPickedDocument -> processPickedDocument(event.uri)
            is DocumentEvent.OnSignedDocument -> handleOnSignedDocument(event.result)
            is DocumentEvent.OnCloseErrorDialog -> {
                _state.value = _state.value.copy(
                    error = "",
                    errorDialog = false
                )
            }
            is DocumentEvent.OnDocumentScannerClick -> handleOnDocumentScannerClick()
            is DocumentEvent.OnDocumentScannerResult -> handleOnDocumentScannerResult(event.activityResult)
            is DocumentEvent.OnValidateDocumentClick -> handleOnValidateDocumentClick(event.document)
            is DocumentEvent.RefreshDocuments -> {
                refreshDocuments()
            }

            is DocumentEvent.OnActionDocumentClick -> {
                // The action sheet keeps the document in selectedDocument. Every later action
                // handler reads it from there.
                repository.logSelectDocumentActions()
                _state.value = _state.value.copy(
                    selectedDocument = event.document,
                    actionDialog = true
                )
            }

            is DocumentEvent.OnCloseAction -> {
                _state.value = _state.value.copy(
                    selectedDocument = null,
                    actionDialog = false
                )
            }

            is DocumentEvent.ShareSelectedDocument -> handleShareSelectedDocument()
            is DocumentEvent.SendByEmailSelectedDocument -> handleSendByEmailSelectedDocument()
            is DocumentEvent.SignSelectedDocument -> handleSignSelectedDocument()
            is DocumentEvent.ValidateSelectedDocument -> handleValidateSelectedDocument()
            is DocumentEvent.SaveSelectedDocumentClick -> handleSaveSelectedDocumentClick()
            is DocumentEvent.OnFolderSelectedToSaveDocument -> copySelectDocumentOnFolder(event.uri)
            is DocumentEvent.OnDeleteSelectedDocumentClick -> {
                // selectedDocument is kept so that OnConfirmDeleteSelectedDocument still knows
                // which document to delete. Only the cancel path below clears it.
                _state.value = _state.value.copy(
                    actionDialog = false,
                    deleteDialog = true
                )
            }
            is DocumentEvent.OnCloseDeleteDialogClick -> {
                _state.value = _state.value.copy(
                    selectedDocument = null,
                    deleteDialog = false
                )
            }
            is DocumentEvent.OnConfirmDeleteSelectedDocument -> deleteSelectedDocument()
            is DocumentEvent.OnRenameDocumentTextChanged -> {
                _state.value = _state.value.copy(
                    renameDocumentText = event.newName
                )
            }

            DocumentEvent.OnCloseRenameDialogClick -> {
                _state.value = _state.value.copy(
                    selectedDocument = null,
                    renameDialog = false
                )
            }

            // The selection stays set for renameSelectedDocument, and the text field starts empty
            // on each opening.
            DocumentEvent.OnRenameSelectedDocumentClick -> {
                _state.value = _state.value.copy(
                    actionDialog = false,
                    renameDialog = true,
                    renameDocumentText = ""
                )
            }

            is DocumentEvent.RenameSelectedDocument -> renameSelectedDocument()
            is DocumentEvent.OnSearchClick -> {
                _state.value = _state.value.copy(
                    searchDialog = true
                )
            }

            DocumentEvent.OnCloseSearchDialogClick -> {
                _state.value = _state.value.copy(
                    searchDialog = false
                )
            }

            is DocumentEvent.OnSearchTextChanged -> {
                _state.value = _state.value.copy(
                    searchDialogText = event.newSearch
                )
            }
            // The query typed in searchDialogText only takes effect here. refreshDocuments reads
            // it and stores it as filteredText.
            DocumentEvent.SearchDocuments -> {
                repository.logSearchDocument()
                _state.value = _state.value.copy(
                    searchDialog = false
                )
                refreshDocuments()
            }

            is DocumentEvent.OnGridListClick -> {
                _state.value = _state.value.copy(
                    gridMode = !_state.value.gridMode,
                )
                // state is the same object as _state, so this persists the value that was just
                // toggled.
                userRepository.updateGridListMode(state.value.gridMode)
            }

            is DocumentEvent.OnTabClick -> _state.value = _state.value.copy(selectedTabIndex = event.tabIndex)
            // The home screen's validation overlay is open while validationUri is set.
            is DocumentEvent.OnPickedDocumentToValidate -> _state.value = _state.value.copy(validationUri = event.uri)
            // Both events clear validationUri, which closes the validation overlay.
            DocumentEvent.OnCloseValidationClick, DocumentEvent.HideUri -> _state.value = _state.value.copy(validationUri = null)
            // Viewing a document opens it the way tapping it does: in the signing SDK.
            DocumentEvent.ViewSelectedDocument -> handleSignSelectedDocument()
            // The repository offers no page editing, so these actions change nothing.
            DocumentEvent.OnAddPagesClick, DocumentEvent.OnReorderPagesClick, DocumentEvent.OnRotatePagesClick -> Unit
            is DocumentEvent.UpdateRequestDocuments -> _state.value = _state.value.copy(requestDocuments = event.documents)
            DocumentEvent.HideMenu, DocumentEvent.OnDebugClick -> _state.value = _state.value.copy(menuExpanded = false)
            // Sign-out finishes before OnSignedOut is emitted, so the UI reacts only once the user
            // is signed out.
            DocumentEvent.OnClickLogout -> viewModelScope.launch {
                _state.value = _state.value.copy(menuExpanded = false)
                userRepository.signOut()
                _eventFlow.emit(UiEvent.OnSignedOut)
            }
            is DocumentEvent.OnQuickActionSign, DocumentEvent.AddNewFile -> viewModelScope.launch {
                _eventFlow.emit(DocumentUiEvent.LaunchDocumentPicker)
            }
            is DocumentEvent.UpdateShowErrorDialog -> _state.value = _state.value.copy(errorDialog = event.show)
            is DocumentEvent.UpdateError -> _state.value = _state.value.copy(error = event.error)
        }
    }

    /**
     * Looks for a uri in this order: intent.data, then a single Uri in EXTRA_STREAM, then the
     * first element of an EXTRA_STREAM list. The first source that is present wins, even if it
     * yields null.
     */
    private fun handleIntent(intent: Intent) {
        val uri = when {
            intent.data != null -> intent.data
            intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) is Uri -> {
                intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
            }

            // A non-null but empty list, or a first element that is not a Uri, gives null, and
            // nothing is processed.
            intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM) != null -> {
                intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
                    ?.firstOrNull() as? Uri
            }

            else -> null
        }

        if(uri != null) {
            processPickedDocument(uri)
            // Clearing data and replacing the stream list with an empty one means a later pass
            // over the same Intent finds no uri and does nothing.
            intent.data = null
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf<Uri>())
        }
    }

    /**
     * The dialog closes even when there is no selection. With a selection of title "Contract" and
     * renameDocumentText "Final", the repository gets the document and "Final". The list reload
     * launched by refreshDocuments starts after renameDocument has returned.
     */
    private fun renameSelectedDocument() {
        _state.value = _state.value.copy(
            renameDialog = false
        )
        val document = _state.value.selectedDocument ?: return
        repository.renameDocument(document, _state.value.renameDocumentText)
        refreshDocuments()
        _state.value = _state.value.copy(
            selectedDocument = null,
            renameDocumentText = ""
        )
    }

    /**
     * Runs after the confirm dialog. The selection kept by OnDeleteSelectedDocumentClick is
     * deleted, the list is reloaded, and then the selection is cleared.
     */
    private fun deleteSelectedDocument() {
        _state.value = _state.value.copy(
            deleteDialog = false
        )
        val document = _state.value.selectedDocument ?: return
        repository.deleteDocument(document)
        refreshDocuments()
        _state.value = _state.value.copy(
            selectedDocument = null
        )
    }

    /**
     * A null folder means no folder came back from the picker, so only the selection is dropped.
     * If the file has no shareable uri, the copy is skipped without any message.
     */
    private fun copySelectDocumentOnFolder(uriFolder: Uri?) {
        viewModelScope.launch {
            if (uriFolder == null) {
                _state.value = _state.value.copy(
                    selectedDocument = null
                )
                return@launch
            }
            val document = _state.value.selectedDocument ?: return@launch
            val documentUri = repository.getShareableUriFromFile(document.path)
            if (documentUri != null) {
                repository.copyDocumentOnFolder(documentUri, uriFolder)
            }
            _state.value = _state.value.copy(
                selectedDocument = null
            )
        }
    }

    /**
     * The selection is deliberately kept, because the folder result later arrives at
     * copySelectDocumentOnFolder, which needs it. A title of "Invoice" gives the suggested name
     * "Invoice.pdf".
     */
    private fun handleSaveSelectedDocumentClick() {
        viewModelScope.launch {
            val document = _state.value.selectedDocument ?: return@launch
            _state.value = _state.value.copy(
                actionDialog = false
            )
            _eventFlow.emit(
                UiEvent.SelectFolderToSaveFile(document.title + ".pdf")
            )
        }
    }

    private fun handleValidateSelectedDocument() {
        viewModelScope.launch {
            val document = _state.value.selectedDocument ?: return@launch
            // The uri may be null, and it is still emitted, since GoToValidationScreen accepts a
            // nullable Uri.
            val documentUri = repository.getShareableUriFromFile(document.path)
            _state.value = _state.value.copy(
                selectedDocument = null,
                actionDialog = false
            )
            _eventFlow.emit(UiEvent.GoToValidationScreen(documentUri))
        }
    }

    private fun handleSignSelectedDocument() {
        viewModelScope.launch {
            val document = _state.value.selectedDocument ?: return@launch
            val documentUri = repository.getShareableUriFromFile(document.path)
            _state.value = _state.value.copy(
                selectedDocument = null,
                actionDialog = false
            )
            // A null uri makes processPickedDocument return at once, so the selection is cleared
            // without opening anything.
            processPickedDocument(documentUri)
        }
    }

    private fun handleSendByEmailSelectedDocument() {
        viewModelScope.launch {
            val document = _state.value.selectedDocument ?: return@launch
            // When no intent is available, the handler returns before clearing the selection, so
            // the action dialog stays open.
            val intent = repository.getIntentToSendByEmail(document.path) ?: return@launch
            _state.value = _state.value.copy(
                selectedDocument = null,
                actionDialog = false
            )
            repository.logSendDocumentByEmail()
            _eventFlow.emit(UiEvent.SendDocumentByEmail(intent))
        }
    }

    private fun handleShareSelectedDocument() {
        viewModelScope.launch {
            val document = _state.value.selectedDocument ?: return@launch
            // As with email, a missing uri leaves the action dialog and the selection untouched.
            val documentUri = repository.getShareableUriFromFile(document.path) ?: return@launch
            _state.value = _state.value.copy(
                selectedDocument = null,
                actionDialog = false
            )
            repository.logShareDocument()
            _eventFlow.emit(UiEvent.ShareDocument(documentUri))
        }
    }

    /**
     * Works on the document passed in the event and never touches selectedDocument.
     */
    private fun handleOnValidateDocumentClick(document: Document) {
        viewModelScope.launch {
            val documentUri = repository.getShareableUriFromFile(document.path)
            _eventFlow.emit(UiEvent.GoToValidationScreen(documentUri))
        }
    }

    private fun refreshDocuments() {
        viewModelScope.launch {
            // The query is captured when the coroutine starts. filteredText then records which
            // query produced the list that is stored.
            val search = _state.value.searchDialogText
            _state.value = _state.value.copy(
                documents = repository.getDocuments(search),
                filteredText = search
            )
        }
    }

    /**
     * The list is refreshed before the result is handled, so a newly signed file shows up. Only a
     * Success result with action "share_document", "open_document" or "send_by_email" causes
     * further work. Loading results and other actions are ignored.
     */
    private fun handleOnSignedDocument(signplySDKIntentResult: SignplySDKIntentResult) {
        refreshDocuments()
        repository.handleSignedDocument(signplySDKIntentResult).onEach { result ->
            when (result) {
                is Resource.Error -> {
                    _state.value = _state.value.copy(
                        errorDialog = true,
                        error = result.message ?: ""
                    )
                }
                else -> {
                    if(result is Resource.Success) {
                        if(result.data?.action == "share_document") {
                            // data is non-null here because its action matched the string above.
                            val uri = result.data!!.uri
                            if(uri != null) {
                                repository.logShareDocument()
                                _eventFlow.emit(UiEvent.ShareDocument(uri))
                            }
                        }
                        else if(result.data?.action == "open_document") {
                            // Feeds the returned uri back into the signing flow. A null uri is
                            // dropped inside processPickedDocument.
                            processPickedDocument(result.data!!.uri)
                        }
                        else if(result.data?.action == "send_by_email") {
                            val uri = result.data!!.uri
                            if(uri != null) {
                                // This overload takes a uri, whereas the selected-document path
                                // passes a file path.
                                val intent = repository.getIntentToSendByEmail(uri=uri)
                                if(intent != null) {
                                    repository.logSendDocumentByEmail()
                                    _eventFlow.emit(UiEvent.SendDocumentByEmail(intent))
                                }
                            }
                        }
                    }
                }
            }
        }
            .launchIn(viewModelScope)
    }

    /**
     * Each call starts a new collection in viewModelScope. Loading toggles the convert dialog,
     * Success with params opens the signing SDK, and Error picks the premium or plain snackbar. A
     * missing message falls back to "Error".
     */
    private fun processPickedDocument(uri: Uri?) {
        if (uri == null) return

        repository.processPickedDocument(uri).onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    _state.value = _state.value.copy(
                        convertDialog = result.isLoading
                    )
                }
                is Resource.Success -> {
                    val sdkParams = result.data
                    if(sdkParams != null) {
                        _eventFlow.emit(UiEvent.SignDocument(sdkParams))
                    }
                }
                is Resource.Error -> {
                    if (result.isPremiumRequired) {
                        _eventFlow.emit(
                            UiEvent.ShowRequiresPremiumSnackbar(message = result.message ?: "Error")
                        )
                    }else {
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(message = result.message ?: "Error")
                        )
                    }
                }
            }

        }.launchIn(viewModelScope)
    }

    private fun handleOnDocumentScannerClick() {
        repository.logScanDocument("click")
        launchDocumentScanner()
    }

    /**
     * A null ActivityResult is logged as "error_listener" and ignored.
     */
    private fun handleOnDocumentScannerResult(scannerResult: ActivityResult?) {
        if (scannerResult == null) {
            repository.logScanDocument("error_listener")
            return
        }

        if (scannerResult.resultCode == Activity.RESULT_OK) {
            val result = GmsDocumentScanningResult.fromActivityResultIntent(scannerResult.data)
            // pagesCount is logged only when a pdf uri exists, and a scan without one is logged as
            // "error_empty_uri" and dropped.
            val uri = result?.pdf?.uri
            val pagesCount = result?.pages?.size
            if(uri == null) {
                repository.logScanDocument("error_empty_uri")
                return
            }

            repository.logScanDocument("ok", pagesCount)
            processPickedDocument(uri)
        } else if (scannerResult.resultCode == Activity.RESULT_CANCELED) {
            repository.logScanDocument("canceled")
        } else if (scannerResult.resultCode == 1) {
            repository.logScanDocument("error")
        }
    }

    private fun launchDocumentScanner() {
        viewModelScope.launch {
            _eventFlow.emit(UiEvent.LaunchDocumentScanner)
        }
    }

    /**
     * These events extend DocumentUiEvent, so they travel on the same eventFlow as other
     * DocumentUiEvent values.
     */
    sealed class UiEvent : DocumentUiEvent() {
        data object PickDocument: UiEvent()
        data class ShowSnackbar(val message: String): UiEvent()
        data class ShowRequiresPremiumSnackbar(val message: String): UiEvent()
        data class SignDocument(val params: SignplySDKParams): UiEvent()
        data class GoToValidationScreen(val uri: Uri?): UiEvent()
        data object OnSignedOut: UiEvent()
        data object LaunchDocumentScanner : UiEvent()
        data class ShareDocument(val uri: Uri): UiEvent()
        data class SendDocumentByEmail(val intent: Intent): UiEvent()
        data class SelectFolderToSaveFile(val fileName: String): UiEvent()
    }
}
