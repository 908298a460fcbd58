/*
 * Performs the side effect for each one-shot UiEvent that the document view model emits, using
 * snackbars, activity-result launchers, share and email intents, and the ML Kit document scanner.
 * Because it suspends while a snackbar is on screen, a caller that processes events one at a time
 * waits until that snackbar is gone. Results from the launchers are delivered elsewhere, but a
 * scanner start failure is reported straight back through viewModel.onEvent.
 */
package com.symedor.signply.presentation.documents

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
import com.symedor.signply.presentation.documents.DocumentViewModel.UiEvent
import com.symedor.signplysdk.contract.SignplySDKIntentResult
import com.symedor.signplysdk.data.SignplySDKParams
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun handleUiEvent(
    event: UiEvent,
    snackbarHostState: SnackbarHostState,
    documentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    getSignedDocument: ManagedActivityResultLauncher<SignplySDKParams, SignplySDKIntentResult>,
    context: Context,
    scanner: GmsDocumentScanner,
    saveOnFolderLauncher: ManagedActivityResultLauncher<String, Uri?>,
    onNavigateToPremium: () -> Unit,
    scannerLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    viewModel: DocumentViewModel,
    coroutineScope: CoroutineScope
) {
    // Any UiEvent subtype that is not listed here falls to the empty else branch and does nothing.
    when (event) {
        is UiEvent.ShowSnackbar ->
            snackbarHostState.showSnackbar(event.message)

        is UiEvent.PickDocument ->
            documentLauncher.launch(Constants.SUPPORTED_MIME_TYPES)

        is UiEvent.SignDocument ->
            getSignedDocument.launch(event.params)

        is UiEvent.ShareDocument -> {
            // The PDF is sent with ACTION_SEND and no chooser wrapper.
            context.startActivity(
                Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, event.uri)
                    // The receiving app can only open the content URI if this grant is attached
                    // to the intent.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    type = "application/pdf"
                },
            )
        }

        is UiEvent.SendDocumentByEmail -> {
            // If no installed app can handle the email intent, the error text is shown instead;
            // when the exception has no message, nothing is shown.
            try {
                context.startActivity(event.intent)
            } catch (e: ActivityNotFoundException) {
                e.localizedMessage?.let { snackbarHostState.showSnackbar(it) }
            }
        }

        is DocumentViewModel.UiEvent.LaunchDocumentScanner -> {
            // The context must be an Activity, because the cast throws otherwise. Getting the
            // intent is asynchronous, and on success the scanner UI starts through
            // scannerLauncher.
            scanner.getStartScanIntent(context as Activity)
                .addOnSuccessListener { intentSender ->
                    scannerLauncher.launch(IntentSenderRequest.Builder(intentSender).build())
                }
                .addOnFailureListener { e: Exception ->
                    viewModel.onEvent(DocumentEvent.OnDocumentScannerResult(null))
                    e.localizedMessage?.let {
                        // The failure listener is not a coroutine, so the suspending snackbar call
                        // needs its own launch in the given scope.
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar(it)
                        }
                    }
                }
        }

        // Let the user choose where to save the file
        is UiEvent.SelectFolderToSaveFile -> {
            saveOnFolderLauncher.launch(event.fileName)
        }

        is UiEvent.ShowRequiresPremiumSnackbar -> {
            // The call suspends until the snackbar is dismissed or its "Premium" action is tapped.
            when (snackbarHostState.showSnackbar(
                event.message,
                "Premium",
                duration = SnackbarDuration.Long
            )) {
                // Only a tap on the action navigates, and a plain dismissal is ignored.
                SnackbarResult.ActionPerformed ->
                    onNavigateToPremium()

                else -> {}
            }
        }

        else -> {}
    }
}
