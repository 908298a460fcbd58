/*
 * Renders a screen that validates the document at the given URI. On first composition it sends a
 * Validate event, then passes each one-off event from the view model to a collector, together with
 * the snackbar host, document view model, context and dismiss callback. The layout branches on the
 * current state: a web view when HTML content exists, a spinner while loading, and a password
 * dialog on request. Leaving composition sends OnDismiss.
 */
package com.symedor.signply.presentation.validation

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.symedor.signply.presentation.documents.DocumentViewModel
import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ValidationScreen(
    uri: Uri,
    model: ValidationViewModel = hiltViewModel(),
    documentViewModel: DocumentViewModel,
    onDismiss: () -> Unit,
) {
    // Each recomposition reads one snapshot of the state, and the web view, spinner and dialog all
    // branch on it.
    val state = model.state.value
    val snackBarState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // The constant key means OnDismiss is sent when the screen leaves composition, not on each
    // recomposition.
    DisposableEffect(true) {
        onDispose {
            model.onEvent(ValidationEvent.OnDismiss)
        }
    }

    // Validate is sent before collection starts. collectLatest cancels a handler that is still
    // running when a newer event arrives.
    LaunchedEffect(true) {
        model.onEvent(ValidationEvent.Validate(uri))
        model.eventFlow.collectLatest {
            validationEventCollector(snackBarState, documentViewModel, context, onDismiss, it)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { validationTopBarTitle() },
                navigationIcon = { validationTopBarNavigationIcon(onDismiss) },
                actions = { validationTopBarActions(model, uri, state) },
            )
        },
        snackbarHost = { SnackbarHost(snackBarState) },
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
            ) {
                // The factory builds the view once from the state, and update applies later state
                // to it on each recomposition.
                if (state.htmlContentB64.isNotBlank()) {
                    AndroidView(
                        factory = { validationWebViewFactory(state, it) },
                        update = { validationWebViewUpdate(state, it) },
                    )
                }

                // Declared after the web view, so the spinner draws on top of it.
                if (state.isLoading) {
                    CircularProgressIndicator(
                        Modifier.align(Alignment.Center)
                    )
                }
            }

            if (state.passwordDialog) {
                AlertDialog(
                    onDismissRequest = { validationPasswordDismiss(model) },
                    confirmButton = { validationPasswordConfirm(model, uri) },
                    dismissButton = { validationPasswordDismissButton(model, onDismiss) },
                    title = { validationPasswordTitle() },
                    text = { validationPasswordText(state, model) },
                )
            }
        },
    )
}
