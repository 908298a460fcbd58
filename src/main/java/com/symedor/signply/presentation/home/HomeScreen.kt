/*
 * Builds the signed-in user's home screen: statistics, quick actions, the most recent documents
 * and the dialogs that sit on top of them. Every user action becomes a DocumentEvent sent to
 * DocumentViewModel, and every result from a system picker, the document scanner or the Signply
 * SDK goes back through the same onEvent entry point. One-off instructions from the view model
 * come back on its eventFlow, where this screen turns them into snackbars, launcher calls or
 * navigation. The screen keeps no state of its own besides the snackbar host, so what it shows
 * depends entirely on viewModel.state and the user's plan.
 */
package com.symedor.signply.presentation.home

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.net.toFile
import com.symedor.signply.BuildConfig
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.domain.util.findActivity
import com.symedor.signply.drive.DriveEvent
import com.symedor.signply.drive.DriveViewModel
import com.symedor.signply.presentation.common.ActionDialog
import com.symedor.signply.presentation.common.ConvertingDialog
import com.symedor.signply.presentation.common.DeletingDialog
import com.symedor.signply.presentation.common.RenamingDialog
import com.symedor.signply.presentation.components.FullScreenDialog
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentUiEvent
import com.symedor.signply.presentation.documents.DocumentViewModel
import com.symedor.signplysdk.contract.SignplySDKResultContract
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    user: User,
    viewModel: DocumentViewModel,
    driveViewModel: DriveViewModel,
    onNavigateToDocuments: () -> Unit,
    onNavigateToPremium: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Any plan value other than the exact string "premium" counts as free, and that decides both
    // the premium banner and how many recent documents are listed.
    val isFree = user.plan != "premium"
    val availableSignatures = user.availableSignatures
    val lastDocumentsToShow = if (isFree) 3 else 4

    // The scanner lets the user import from the gallery, takes up to 10 pages and returns its
    // result as a single PDF, using the full scanner interface.
    val options = GmsDocumentScannerOptions.Builder()
        .setGalleryImportAllowed(true)
        .setPageLimit(10)
        .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_PDF)
        .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
        .build()

    val scanner = GmsDocumentScanning.getClient(options)

    // The scan result is forwarded unchanged, including a cancelled result, so the view model
    // decides what an empty or failed scan means.
    val scannerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        viewModel.onEvent(DocumentEvent.OnDocumentScannerResult(result))
    }

    // CreateDocument hands back a null Uri when the user cancels the save dialog, and that null is
    // passed to the view model as it is.
    val saveDocLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { uri ->
        viewModel.onEvent(DocumentEvent.OnFolderSelectedToSaveDocument(uri))
    }

    val snackbarHostState = remember { SnackbarHostState() }

    val state = viewModel.state.value

    // The signed result goes to the document view model first; only when the SDK returns a file is
    // it also uploaded through DriveViewModel. toFile accepts only file-scheme URIs and throws for
    // any other scheme.
    val signplyLauncher = rememberLauncherForActivityResult(SignplySDKResultContract()) {
        viewModel.onEvent(DocumentEvent.OnSignedDocument(it))
        it.file?.let { uri -> driveViewModel.onEvent(DriveEvent.Upload(uri.toFile())) }
    }

    // Cancelling this picker yields null, which is dropped here, so validation starts only when a
    // PDF was actually chosen.
    val pickFileToValidateLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> uri?.let { viewModel.onEvent(DocumentEvent.OnPickedDocumentToValidate(it)) } }

    // Unlike the validation picker, this one forwards the Uri even when it is null, leaving
    // cancellation handling to OnPickedDocument.
    val documentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) {
        viewModel.onEvent(DocumentEvent.OnPickedDocument(it))
    }

    // The constant key makes this effect run once per visit to the screen. On leaving, it clears
    // the requested documents and sends HideUri, the same event the validation dialog's dismiss
    // sends, so the next visit does not start with stale data.
    DisposableEffect(true) {
        onDispose {
            viewModel.apply {
                onEvent(DocumentEvent.UpdateRequestDocuments(emptyList()))
                onEvent(DocumentEvent.HideUri)
            }
        }
    }

    LaunchedEffect(true) {
        // collectLatest cancels the handling of the previous event when a new one arrives. Because
        // a suspended showSnackbar removes its snackbar when cancelled, an indefinite loading
        // snackbar does not block later events.
        viewModel.eventFlow.collectLatest { event ->
            when (event) {
                is DocumentUiEvent.ShowSnackbar -> {
                    // The host shows one snackbar at a time and queues the rest, so the visible
                    // one is dismissed first to make the new message appear at once.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    snackbarHostState.showSnackbar(
                        message = event.message,
                    )
                }

                is DocumentUiEvent.Loading -> {
                    if (event.loading) {
                        // An indefinite snackbar stays up until a Loading(false) event dismisses
                        // it or a newer event cancels this handler.
                        snackbarHostState.showSnackbar(
                            message = context.getString(R.string.loading),
                            duration = SnackbarDuration.Indefinite
                        )
                    } else {
                        snackbarHostState.currentSnackbarData?.dismiss()
                    }
                }

                is DocumentUiEvent.LaunchDocumentPicker -> {
                    documentLauncher.launch(arrayOf("application/pdf"))
                }

                // Picking, signing, sharing, mailing, scanning and saving come as the view model's
                // UiEvents, which the home event handler runs.
                is DocumentViewModel.UiEvent -> HomeScreenEventHandler(
                    snackbarHostState, documentLauncher, signplyLauncher, context, scanner,
                    saveDocLauncher, onNavigateToPremium, scannerLauncher, viewModel, coroutineScope
                ).handle(event)

                is DocumentUiEvent.StartScannerService -> {
                    // The cast requires LocalContext to be the Activity itself and throws
                    // otherwise. The Task listeners run later: on success the returned
                    // IntentSender is launched through scannerLauncher, and on failure a null
                    // scanner result is reported so the view model leaves its scanning state the
                    // same way a cancelled scan would.
                    coroutineScope.launch {
                        scanner
                            .getStartScanIntent(context as Activity)
                            .addOnSuccessListener { intentSender: IntentSender ->
                                scannerLauncher.launch(
                                    IntentSenderRequest.Builder(intentSender).build()
                                )
                            }
                            .addOnFailureListener { e ->
                                viewModel.onEvent(DocumentEvent.OnDocumentScannerResult(null))
                                println(e)
                            }
                    }
                }

                is DocumentUiEvent.StartSaveDocument -> {
                    // The file name from the event becomes the suggested title in the system save
                    // dialog.
                    saveDocLauncher.launch(event.fileName)
                }

                is DocumentUiEvent.PremiumView -> {
                    onNavigateToPremium()
                }

            }
        }
    }

    // This runs on each visit to the screen: it refreshes the list and then reads whatever intent
    // the activity holds at that moment. Only intents that carry data or are ACTION_SEND or
    // ACTION_SEND_MULTIPLE are handled, so a plain launcher start with no data is skipped.
    LaunchedEffect(true) {
        viewModel.onEvent(DocumentEvent.RefreshDocuments)
        context.findActivity()?.intent?.let {
            if (it.data != null || it.action == Intent.ACTION_SEND || it.action == Intent.ACTION_SEND_MULTIPLE) {
                viewModel.onEvent(DocumentEvent.OnHandleIntent(it))
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Inicio") },
                actions = {
                    if (BuildConfig.DEBUG) {
                        // The menu exists only in debug builds, and its visibility comes entirely
                        // from state.menuExpanded. Dismissing it sends HideMenu so the view model
                        // can clear that flag.
                        DropdownMenu(
                            expanded = state.menuExpanded,
                            onDismissRequest = { viewModel.onEvent(DocumentEvent.HideMenu) }
                        ) {
                            DropdownMenuItem(
                                text = { Text("Logout") },
                                onClick = { viewModel.onEvent(DocumentEvent.OnClickLogout) }
                            )
                            DropdownMenuItem(
                                text = { Text("Debug") },
                                onClick = { viewModel.onEvent(DocumentEvent.OnDebugClick) }
                            )
                        }
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->

        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp)
                .padding(paddingValues)
        ) {
            item { Spacer(Modifier.height(24.dp)) }

            item {
                Text(
                    text = "Estadisticas",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }

            item {

                // Sign actions go to the view model, Validate opens a PDF-only picker, and every
                // other QuickAction is ignored here. QuickActions below uses the same mapping.
                StatsRow(
                    isFree = isFree,
                    availableSignatures = availableSignatures,
                    onActionClick = { action: QuickAction ->
                        when (action) {
                            is QuickAction.Sign -> viewModel.onEvent(
                                DocumentEvent.OnQuickActionSign(
                                    action
                                )
                            )

                            is QuickAction.Validate -> pickFileToValidateLauncher.launch(
                                arrayOf("application/pdf")
                            )

                            else -> {}
                        }
                    }
                )
            }


            item { Spacer(Modifier.height(24.dp)) }

            item {
                SectionHeader(
                    title = "Acciones rápidas",
                    modifier = Modifier.fillMaxWidth(),
                    trailing = null,
                )
            }

            item {

                // Same mapping as StatsRow, so a quick action behaves identically from either row.
                QuickActions(
                    onActionClick = { action: QuickAction ->
                        when (action) {
                            is QuickAction.Sign -> viewModel.onEvent(
                                DocumentEvent.OnQuickActionSign(
                                    action
                                )
                            )

                            is QuickAction.Validate -> pickFileToValidateLauncher.launch(
                                arrayOf("application/pdf")
                            )

                            else -> {}
                        }
                    }
                )
            }

            item { Spacer(Modifier.height(24.dp)) }

            item {
                SectionHeader(
                    title = "Últimos documentos",
                    modifier = Modifier.fillMaxWidth(),
                    trailing = {
                        TextButton(onClick = onNavigateToDocuments) { Text("Ver Todos") }
                    }
                )
            }

            item {
                // For premium users the column inside this surface is empty; for free users it
                // holds only the upgrade banner.
                Surface(shape = RoundedCornerShape(24.dp), tonalElevation = 2.dp) {
                    Column(Modifier.fillMaxWidth()) {


                        if (isFree) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                                ) {
                                    Icon(
                                        painter = painterResource(R.drawable.ic_crown),
                                        contentDescription = null,
                                        tint = Color(0xFFFFD700),
                                        modifier = Modifier.size(28.dp)
                                    )

                                    Spacer(modifier = Modifier.width(4.dp))

                                    // Only the text is clickable and it opens the premium screen;
                                    // the crown icon is decorative and has no content description.
                                    Text(
                                        text = "Mejora a Premium para ver todos tus documentos",
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = MaterialTheme.colorScheme.primary,
                                        modifier = Modifier.clickable { onNavigateToPremium() }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // The empty-state prompt appears only for premium users. A free user with no documents
            // gets the else branch, which lists nothing, so they see just the upgrade banner.
            if (!isFree && state.documents.isEmpty()) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        EmptyStateWithAction(
                            title = "Aún no tienes documentos",
                            message = "Agrega uno para empezar a firmar.",
                            buttonLabel = "Agregar documento",
                            onClick = { viewModel.onEvent(DocumentEvent.AddNewFile) }
                        )
                    }
                }
            } else {
                // Documents are sorted newest first by lastModified and then trimmed. For example,
                // a free user with 5 documents sees the 3 most recent, and take returns the whole
                // list when it is shorter than the limit.
                items(
                    state.documents.sortedByDescending { it.lastModified }.take(lastDocumentsToShow)
                ) { entity ->
                    Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                        DocumentItem(
                            entity,
                            Modifier,
                            onMoreClick = { viewModel.onEvent(DocumentEvent.OnActionDocumentClick(entity)) }
                        )
                    }
                }

            }
        }


        // These dialogs are composed after the list inside the Scaffold content, so they draw over
        // it. Each one is driven only by state flags, and clearing those flags is what closes it.
        if (state.convertDialog) {
            ConvertingDialog()
        }

        // The action dialog needs both a selected document and the actionDialog flag; either one
        // alone shows nothing.
        state.selectedDocument?.takeIf { state.actionDialog }?.let {
            ActionDialog(
                viewModel = viewModel,
                document = it
            )
        }

        // Renaming also requires a selected document, although RenamingDialog receives only the
        // view model and reads the document from there.
        if (state.renameDialog && state.selectedDocument != null) {
            RenamingDialog(viewModel)
        }

        state.selectedDocument?.takeIf { state.deleteDialog }?.let {
            DeletingDialog(viewModel = viewModel, document = it)
        }


        // A non-null validationUri opens the full-screen validation view, and HideUri is the event
        // that closes it.
        if (state.validationUri != null) {
            FullScreenDialog(
                onDismiss = { viewModel.onEvent(DocumentEvent.HideUri) },
                content = { HomeScreenValidationContent(state, viewModel) }
            )
        }

        // Dismissing sends two events: one hides the dialog and one resets the error text to
        // empty, so the next error starts from a blank message.
        if (state.errorDialog) ErrorDialog(
            msg = state.error,
            onDismiss = {
                viewModel.onEvent(DocumentEvent.UpdateShowErrorDialog(false))
                viewModel.onEvent(DocumentEvent.UpdateError(""))
            }
        )

    }
}
