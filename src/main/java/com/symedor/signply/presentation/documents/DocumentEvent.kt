/*
 * Models every user or system event on the documents screen as one sealed hierarchy. Events
 * without input are singleton data objects, and events carrying input are data classes that hold
 * it. Because the hierarchy is sealed, a `when` over DocumentEvent can be exhaustive without an
 * else branch, so adding a subtype makes each such `when` handle it.
 */
package com.symedor.signply.presentation.documents

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResult

import com.symedor.signply.domain.model.Document
import com.symedor.signply.presentation.home.QuickAction
import com.symedor.signplysdk.contract.SignplySDKIntentResult

sealed class DocumentEvent {
    data object RefreshDocuments : DocumentEvent()

    /**
     * The Context is a constructor property, so it takes part in this event's generated equals,
     * hashCode and toString.
     */
    data class OnNoInternetConnectionClick(val context: Context) : DocumentEvent()

    /**
     * The uri is nullable, so this event can arrive with no document. fromGoogleDrive defaults to
     * false, so only Drive sources need to pass it.
     */
    data class OnPickedDocument(val uri: Uri?, val fromGoogleDrive: Boolean = false) : DocumentEvent()

    data class OnSignedDocument(val result: SignplySDKIntentResult) : DocumentEvent()

    /**
     * Unlike OnPickedDocument, the uri here is non-null, so the sender must deal with a missing
     * document before raising this event.
     */
    data class OnPickedDocumentToValidate(val uri: Uri) : DocumentEvent()

    data class OnHandleIntent(val intent: Intent) : DocumentEvent()

    data class OnValidateDocumentClick(val document: Document): DocumentEvent()

    /**
     * The folder uri is nullable, so this event can arrive without a chosen folder.
     */
    data class OnFolderSelectedToSaveDocument(val uri: Uri?) : DocumentEvent()

    data class OnRenameDocumentTextChanged(val newName: String) : DocumentEvent()

    data object OnCloseAction : DocumentEvent()

    data object OnCloseRenameDialogClick : DocumentEvent()
    data object OnCloseSearchDialogClick : DocumentEvent()
    data object OnCloseValidationClick : DocumentEvent()

    data object OnCloseDeleteDialogClick : DocumentEvent()

    data object OnCloseErrorDialog : DocumentEvent()

    data object OnRenameSelectedDocumentClick : DocumentEvent()

    data object OnSearchClick : DocumentEvent()

    data object OnDeleteSelectedDocumentClick : DocumentEvent()

    data object OnConfirmDeleteSelectedDocument : DocumentEvent()

    data object SaveSelectedDocumentClick : DocumentEvent()

    data object ValidateSelectedDocument : DocumentEvent()

    data object SearchDocuments : DocumentEvent()

    data object RenameSelectedDocument : DocumentEvent()

    data object PickDocument : DocumentEvent()

    data object ShareSelectedDocument : DocumentEvent()

    data object SignSelectedDocument : DocumentEvent()

    data object SendByEmailSelectedDocument : DocumentEvent()

    data object OnGridListClick : DocumentEvent()

    /**
     * The ActivityResult is nullable, so the event can arrive without one.
     */
    data class OnDocumentScannerResult(val activityResult: ActivityResult?) : DocumentEvent()

    data class OnSearchTextChanged(val newSearch: String) : DocumentEvent()

    /**
     * Nothing here bounds tabIndex; any Int, including negatives, can be sent.
     */
    data class OnTabClick(val tabIndex: Int) : DocumentEvent()

    data object OnDocumentScannerClick : DocumentEvent()

    data class OnActionDocumentClick(val document: Document) : DocumentEvent()

    data object ViewSelectedDocument : DocumentEvent()
    data object OnAddPagesClick : DocumentEvent()
    data object OnReorderPagesClick : DocumentEvent()
    data object OnRotatePagesClick : DocumentEvent()
    /**
     * Carries a whole list of documents rather than a single one.
     */
    data class UpdateRequestDocuments(val documents: List<Document>) : DocumentEvent()
    data object HideUri : DocumentEvent()
    data object HideMenu : DocumentEvent()
    data object OnClickLogout : DocumentEvent()
    data object OnDebugClick : DocumentEvent()
    data class OnQuickActionSign(val action: QuickAction) : DocumentEvent()
    data object AddNewFile : DocumentEvent()
    data class UpdateShowErrorDialog(val show: Boolean) : DocumentEvent()
    data class UpdateError(val error: String) : DocumentEvent()
}
