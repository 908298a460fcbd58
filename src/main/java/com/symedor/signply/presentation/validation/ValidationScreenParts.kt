/*
 * Supplies the validation screen's parts: the handler for the view model's messages, the top bar,
 * the WebView showing the report and the pieces of the password dialog. The report is held in
 * ValidationState as base64 HTML. The WebView factory and update both load it from there, and the
 * download button stays disabled while it is blank. The password dialog's confirm sends the close
 * event first and then a new Validate for the same uri.
 */
package com.symedor.signply.presentation.validation

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel

/**
 * Shows each message of the view model; a downloaded report also refreshes the document list,
 * and a premium refusal closes the screen once its snackbar is gone.
 */
internal suspend fun validationEventCollector(
    snackBarState: SnackbarHostState,
    documentViewModel: DocumentViewModel,
    context: Context,
    onDismiss: () -> Unit,
    event: ValidationViewModel.UiEvent
) {
    // Handles one event per call. A blank snackbar message is replaced by the could-not-validate
    // text. showSnackbar suspends until the snackbar is dismissed, so a collector calling this
    // function reaches its next event only after that.
    when (event) {
        is ValidationViewModel.UiEvent.ShowSnackbar ->
            snackBarState.showSnackbar(event.message.ifBlank { context.getString(R.string.could_not_validate_document) })
        is ValidationViewModel.UiEvent.OnDocumentDownloaded -> {
            // The list refresh is sent before the snackbar. If it came after, it would wait until
            // the snackbar was dismissed.
            documentViewModel.onEvent(DocumentEvent.RefreshDocuments)
            snackBarState.showSnackbar(event.message)
        }
        is ValidationViewModel.UiEvent.ShowRequiresPremiumSnackbar -> {
            snackBarState.showSnackbar(event.message)
            // This runs only after showSnackbar returns, so the screen closes once the snackbar is
            // dismissed or times out.
            onDismiss()
        }
    }
}

@Composable
internal fun validationTopBarTitle() {
    Text(text = stringResource(id = R.string.quality_signature_report))
}

@Composable
internal fun validationTopBarNavigationIcon(onDismiss: () -> Unit) {
    IconButton(onClick = onDismiss) {
        Icon(imageVector = Icons.Default.Close, contentDescription = null)
    }
}

/** The report's download button, a spinner while it downloads. */
@Composable
internal fun RowScope.validationTopBarActions(model: ValidationViewModel, uri: Uri, state: ValidationState) {
    // While downloading, the spinner replaces the button, so a second download cannot be started
    // from the top bar.
    if (state.isDownloading) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp))
    } else {
        IconButton(
            enabled = state.htmlContentB64.isNotBlank(),
            onClick = { model.onEvent(ValidationEvent.DownloadPDF(uri)) }
        ) {
            Icon(imageVector = Icons.Default.Download, contentDescription = stringResource(id = R.string.save_validation_report))
        }
    }
}

/** The report is HTML, held in the state as base64. */
internal fun validationWebViewFactory(state: ValidationState, context: Context): WebView =
    WebView(context).apply { loadData(state.htmlContentB64, "text/html", "base64") }

/**
 * Loads the report again on every update call, whatever changed in the state, so the page is
 * rendered anew each time.
 */
internal fun validationWebViewUpdate(state: ValidationState, webView: WebView) {
    webView.loadData(state.htmlContentB64, "text/html", "base64")
}

/**
 * This is not composable, so it can also serve as a plain dismiss callback.
 */
internal fun validationPasswordDismiss(model: ValidationViewModel) {
    model.onEvent(ValidationEvent.OnClosePasswordDialog)
}

@Composable
internal fun validationPasswordConfirm(model: ValidationViewModel, uri: Uri) {
    // ValidationScreenConfirmButton returns a composable lambda, and the trailing () composes it
    // here. The dismiss button and the password field below work the same way.
    ValidationScreenConfirmButton(model, uri)()
}

@Composable
internal fun validationPasswordDismissButton(model: ValidationViewModel, onDismiss: () -> Unit) {
    ValidationScreenDismissButton(model, onDismiss)()
}

@Composable
internal fun validationPasswordTitle() {
    Text(text = stringResource(id = R.string.document_password_required))
}

@Composable
internal fun validationPasswordText(state: ValidationState, model: ValidationViewModel) {
    ValidationScreenPasswordField(state, model)()
}

/** Validates again with the password typed in the dialog. */
internal class ValidationScreenConfirmButtonClick(
    private val viewModel: ValidationViewModel,
    private val uri: Uri,
) : () -> Unit {
    /**
     * The dialog is closed first, so it is gone before the new validation starts. The Validate
     * event carries no password, so the password comes from what the view model already holds.
     */
    override fun invoke() {
        viewModel.onEvent(ValidationEvent.OnClosePasswordDialog)
        viewModel.onEvent(ValidationEvent.Validate(uri))
    }
}
