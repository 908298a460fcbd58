/*
 * Builds the documents screen and wires it to two view models. DocumentViewModel holds the device
 * tab, search and dialog flags; DriveViewModel holds the Drive tab's account, current folder and
 * file list. Activity result launchers created here hand every result back as an event: picked,
 * scanned, signed and save-location results go to DocumentViewModel, while Google sign-in results
 * and signed files go to DriveViewModel. Three effects start whenever the screen enters
 * composition: one refreshes the list, and two collect each view model's one-shot events. The
 * dialogs at the end draw over the content according to flags in state.
 */
package com.symedor.signply.presentation.documents

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.SignalWifiBad
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.presentation.components.SearchedDocumentCard
import com.symedor.signply.R
import com.symedor.signply.drive.DriveEvent
import com.symedor.signply.drive.DriveItem
import com.symedor.signply.drive.DriveViewModel
import com.symedor.signply.domain.util.GoogleDriveApiContract
import androidx.core.net.toFile
import com.symedor.signply.presentation.common.ActionDialog
import com.symedor.signply.presentation.common.ConvertingDialog
import com.symedor.signply.presentation.common.DeletingDialog
import com.symedor.signply.presentation.common.RenamingDialog
import com.symedor.signplysdk.contract.SignplySDKResultContract
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import kotlinx.coroutines.flow.collectLatest

/**
 * Tab 0 lists the device's documents (search, grid or list), tab 1 browses Google Drive.
 * A Drive file that is downloaded opens for signing like a device document.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentsScreen(
    documentViewModel: DocumentViewModel,
    driveViewModel: DriveViewModel,
    onOpenCreate: () -> Unit
) {
    val viewModel = documentViewModel
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Every part of the screen below draws from this snapshot of the document state.
    val state = viewModel.state.value
    // collectAsState subscribes to the Drive state, so each new value recomposes the screen.
    val driveState = driveViewModel.state.collectAsState().value
    // Remembered so that queued snackbars survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // The scanner client returns scans as PDF and may import images from the gallery. It is not
    // remembered, so it is built again on each recomposition.
    val scanner = GmsDocumentScanning.getClient(
        GmsDocumentScannerOptions.Builder()
            .setGalleryImportAllowed(true)
            .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_PDF)
            .build()
    )
    // OpenDocument returns null when the user cancels. The result is forwarded either way, so the
    // view model must handle a null Uri.
    val documentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) {
        viewModel.onEvent(DocumentEvent.OnPickedDocument(it))
    }
    // Every SDK result goes to the document view model. When the result carries a file Uri, that
    // file is also sent to Drive as an Upload event; toFile accepts only file: Uris and throws for
    // any other scheme.
    val signplyLauncher = rememberLauncherForActivityResult(SignplySDKResultContract()) {
        viewModel.onEvent(DocumentEvent.OnSignedDocument(it))
        it.file?.let { uri -> driveViewModel.onEvent(DriveEvent.Upload(uri.toFile())) }
    }
    // Receives the result of the Google sign-in intent launched from the Drive tab's button.
    val driveSignInLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { driveViewModel.onEvent(DriveEvent.OnGoogleSignInResult(it)) }
    // The user picks a location for a new application/pdf file; the chosen Uri, or null on cancel,
    // goes to the view model.
    val saveOnFolderLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { viewModel.onEvent(DocumentEvent.OnFolderSelectedToSaveDocument(it)) }
    // Receives the result of the scanner's IntentSender.
    val scannerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { viewModel.onEvent(DocumentEvent.OnDocumentScannerResult(it)) }

    // Keyed on a constant, each of these effects starts once when the screen enters composition
    // and is cancelled when it leaves; coming back starts them again, which refreshes the list.
    LaunchedEffect(true) {
        viewModel.onEvent(DocumentEvent.RefreshDocuments)
    }
    LaunchedEffect(true) {
        // collectLatest cancels the handling of an event that is still suspended when a newer one
        // arrives. Events that are not DocumentViewModel.UiEvent are dropped here.
        viewModel.eventFlow.collectLatest { event ->
            if (event is DocumentViewModel.UiEvent) handleUiEvent(
                event, snackbarHostState, documentLauncher, signplyLauncher, context, scanner,
                saveOnFolderLauncher, onOpenCreate, scannerLauncher, viewModel, coroutineScope
            )
        }
    }
    LaunchedEffect(true) {
        // The three handlers are built once each time the effect starts and are reused for every
        // Drive event.
        val showSnackbar = SnackbarMessageHandler(coroutineScope, snackbarHostState)
        val showPremiumSnackbar = PremiumSnackbarHandler(coroutineScope, snackbarHostState, onOpenCreate)
        val openDownloaded = PickedDocumentHandler(viewModel, context)
        // Each Drive event type maps to one handler: a snackbar, a premium snackbar whose handler
        // also receives onOpenCreate, or opening the downloaded file through the document view
        // model.
        driveViewModel.eventFlow.collectLatest { event ->
            when (event) {
                is DriveViewModel.UiEvent.ShowSnackbar -> showSnackbar(event.message)
                is DriveViewModel.UiEvent.ShowSnackbarPremium -> showPremiumSnackbar(event.message)
                is DriveViewModel.UiEvent.OnDownloadedDocument -> openDownloaded(event.file)
            }
        }
    }
    // resetSearchOnDispose supplies the effect's dispose result, which runs when the screen leaves
    // composition.
    DisposableEffect(true) { resetSearchOnDispose(viewModel) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.documents)) },
                actions = { topBarActions(state, viewModel, context) }
            )
        },
        floatingActionButton = {
            if (state.selectedTabIndex == 0) {
                FloatingActionButton(onClick = pickDocumentClick(viewModel)) {
                    Icon(Icons.Filled.Add, contentDescription = null)
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(Modifier.fillMaxSize().padding(paddingValues)) {
            // The highlighted tab follows state.selectedTabIndex; tab clicks reach the view model
            // through documentTabs.
            TabRow(selectedTabIndex = state.selectedTabIndex) {
                documentTabs(
                    listOf(stringResource(R.string.device), stringResource(R.string.google_drive)),
                    state,
                    viewModel
                )
            }
            if (state.selectedTabIndex == 0) {
                if (state.gridMode) {
                    // In grid mode the search card sits above the grid and appears only while a
                    // filter is set; in list mode the first list item takes its place.
                    if (state.filteredText.isNotEmpty()) {
                        SearchedDocumentCard(state.filteredText, SearchedDocumentClearAction(viewModel))
                    }
                    // Adaptive fits as many columns of at least 140 dp as the width allows and
                    // shares out the rest: on a 360 dp wide screen, 2 columns of 180 dp.
                    LazyVerticalGrid(columns = GridCells.Adaptive(minSize = 140.dp)) {
                        // No key is given, so grid items are identified by position.
                        items(state.documents) { document ->
                            PdfThumbnail(
                                document = document,
                                onDocumentClick = OpenDocumentAction(viewModel, context, document),
                                onMoreClick = ActionDocumentAction(viewModel, document)
                            )
                        }
                    }
                } else {
                    LazyColumn {
                        // The header is always the first item, so document i sits at lazy index i
                        // + 1.
                        item { SearchedDocumentItem(state, viewModel).invoke(this) }
                        // Count-based items pass only the index, and the content looks the
                        // document up in state.documents.
                        items(
                            count = state.documents.size,
                            contentType = ItemContentTypeFunction(NoItemKey, state.documents),
                            
                        ) { DocumentListItemContent(state.documents, viewModel, context).invoke(this, it) }
                    }
                }
            } else {
                // Shown above the Drive content whenever Drive is loading, with or without an
                // account.
                if (driveState.isLoading) LinearProgressIndicator()
                // Without an account, the sign-in text and button appear, but the file list below
                // still renders whatever currentFiles holds.
                if (driveState.account == null) {
                    Text(stringResource(R.string.upload_google_drive_description), Modifier.padding(16.dp))
                    // The intent is built with input 0, and its result returns through
                    // driveSignInLauncher.
                    TextButton(onClick = { driveSignInLauncher.launch(GoogleDriveApiContract().createIntent(context, 0)) }) {
                        Text(stringResource(R.string.sign_in_with_google))
                    }
                }
                // "root" is treated as the top folder, so the back arrow appears only inside a
                // subfolder.
                if (driveState.parentId != "root") {
                    // Routed through a DriveEventForwarder, while item clicks call onEvent
                    // directly.
                    IconButton(onClick = { DriveEventForwarder(driveViewModel)(DriveEvent.OnBackClick) }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
                LazyColumn {
                    // Drive files have no key, so items are identified by position.
                    items(driveState.currentFiles) { file ->
                        DriveItem(file) { driveViewModel.onEvent(DriveEvent.OnItemClick(file)) }
                    }
                }
            }
        }

        // Each keystroke goes to the view model through OnSearchTextChanged, and the search runs
        // only on confirm. Dismissing calls the close action.
        if (state.searchDialog) {
            AlertDialog(
                onDismissRequest = CloseSearchDialogAction(viewModel),
                text = {
                    OutlinedTextField(
                        value = state.searchDialogText,
                        onValueChange = { viewModel.onEvent(DocumentEvent.OnSearchTextChanged(it)) },
                        singleLine = true
                    )
                },
                confirmButton = {
                    TextButton(onClick = SearchDocumentsAction(viewModel)) { Text(stringResource(R.string.search)) }
                }
            )
        }
        // The dialogs are drawn in this order, so when several flags are set the later ones sit on
        // top.
        if (state.convertDialog) ConvertingDialog()
        // The action and delete dialogs need a selected document; with the flag set but
        // selectedDocument null, nothing is shown.
        state.selectedDocument?.takeIf { state.actionDialog }?.let { ActionDialog(viewModel, it) }
        if (state.renameDialog && state.selectedDocument != null) RenamingDialog(viewModel)
        state.selectedDocument?.takeIf { state.deleteDialog }?.let { DeletingDialog(viewModel, it) }
        // OK and dismissing both call documentCloseErrorClick.
        if (state.errorDialog) {
            AlertDialog(
                onDismissRequest = documentCloseErrorClick(viewModel),
                text = { Text(state.error) },
                confirmButton = {
                    TextButton(onClick = documentCloseErrorClick(viewModel)) { Text(stringResource(R.string.ok)) }
                }
            )
        }
    }
}

/**
 * Small icon helpers for other composables; only the search icon has a content description, taken
 * from the search string.
 */
@Composable
internal fun NoInternetConnectionIcon() = Icon(Icons.Outlined.SignalWifiBad, contentDescription = null)

@Composable
internal fun SearchIcon() = Icon(Icons.Filled.Search, contentDescription = stringResource(R.string.search))

@Composable
internal fun DocumentScannerIcon() = Icon(Icons.Filled.DocumentScanner, contentDescription = null)
