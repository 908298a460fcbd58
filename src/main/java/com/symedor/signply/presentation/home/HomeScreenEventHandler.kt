/*
 * Turns each one-off UI event from the document view model into a platform action. These actions
 * show snackbars, open the file picker, the signing SDK, the document scanner or a save-location
 * chooser, or fire share and email intents. The handler holds launchers and a scope built by the
 * caller and only dispatches. Any results come back through those launchers' callbacks, except for
 * scanner failures, which send a null scan result straight back to the view model. Branches that
 * show a snackbar suspend, so their handle call does not return until that snackbar is dismissed.
 */
package com.symedor.signply.presentation.home

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel
import com.symedor.signplysdk.contract.SignplySDKIntentResult
import com.symedor.signplysdk.data.SignplySDKParams
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeScreenEventHandler(
    private val snackbarHostState: SnackbarHostState,
    private val documentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val getSignedDocument: ManagedActivityResultLauncher<SignplySDKParams, SignplySDKIntentResult>,
    private val context: Context,
    private val scanner: GmsDocumentScanner,
    private val saveOnFolderLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val onNavigateToPremium: () -> Unit,
    private val scannerLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val viewModel: DocumentViewModel,
    private val coroutineScope: CoroutineScope
) {
    /**
     * with(event) makes the event the receiver, so the branches read its properties (message, uri,
     * intent, fileName) directly. Event types not listed fall through to Unit.
     */
    suspend fun handle(event: DocumentViewModel.UiEvent) = with(event) {
        when (this) {
            is DocumentViewModel.UiEvent.ShowSnackbar -> {
                snackbarHostState.showSnackbar(
                    message = this.message
                )
            }

            is DocumentViewModel.UiEvent.PickDocument -> {
                // SUPPORTED_MIME_TYPES limits which files the picker offers. The chosen Uri, or
                // null, is delivered to the launcher's callback.
                documentLauncher.launch(Constants.SUPPORTED_MIME_TYPES)
            }

            is DocumentViewModel.UiEvent.SignDocument -> {
                // The event's params are passed unchanged to the signing SDK. Its
                // SignplySDKIntentResult arrives in the launcher's callback, registered by the
                // caller.
                getSignedDocument.launch(this.params)
            }

            is DocumentViewModel.UiEvent.ShareDocument -> {
                // No chooser is wrapped around this intent, so the system resolves the ACTION_SEND
                // target for the single PDF stream itself.
                context.startActivity(
                    Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // Without this grant, the receiving app could not open the content URI
                        // passed as the stream.
                        addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        type = "application/pdf"
                    }
                )
            }

            is DocumentViewModel.UiEvent.SendDocumentByEmail -> {
                // The email intent arrives ready-built in the event. If no app can handle it,
                // startActivity throws ActivityNotFoundException, and its message is shown when
                // one exists.
                try {
                    context.startActivity(
                        intent
                    )
                } catch (e: ActivityNotFoundException) {
                    e.localizedMessage?.let {
                        snackbarHostState.showSnackbar(it)
                    }
                }
            }

            is DocumentViewModel.UiEvent.LaunchDocumentScanner -> {
                // The context is cast to Activity, which getStartScanIntent requires. The call
                // returns a Task whose listeners run later, so handle returns before scanning
                // starts.
                scanner
                    .getStartScanIntent(context as Activity)
                    .addOnSuccessListener {
                        scannerLauncher.launch(
                            IntentSenderRequest
                                .Builder(it)
                                .build()
                        )
                    }
                    .addOnFailureListener { exception: Exception ->
                        // Report an empty scan result, then surface the error if it has a message
                        viewModel.onEvent(DocumentEvent.OnDocumentScannerResult(null))
                        exception.localizedMessage?.let {
                            // The failure listener is not a suspending context, so the snackbar is
                            // launched in the supplied coroutine scope.
                            coroutineScope.launch {
                                snackbarHostState.showSnackbar(it)
                            }
                        }
                    }
            }

            is DocumentViewModel.UiEvent.SelectFolderToSaveFile -> {
                // fileName is the launcher's input. The Uri the user picks, or null, comes back to
                // the launcher's callback.
                saveOnFolderLauncher.launch(
                    input = fileName
                )
            }

            is DocumentViewModel.UiEvent.ShowRequiresPremiumSnackbar -> {
                // showSnackbar suspends until the long snackbar is dismissed or its Premium action
                // is tapped. Only ActionPerformed navigates, and a plain dismissal does nothing.
                val result = snackbarHostState.showSnackbar(
                    message = message,
                    actionLabel = "Premium",
                    duration = SnackbarDuration.Long
                )
                when (result) {
                    SnackbarResult.ActionPerformed -> onNavigateToPremium()
                    else -> Unit
                }
            }

            // Home shows the validation screen over itself while a validation URI is set.
            is DocumentViewModel.UiEvent.GoToValidationScreen -> uri?.let { viewModel.onEvent(DocumentEvent.OnPickedDocumentToValidate(it)) }

            else -> Unit
        }
    }
}
