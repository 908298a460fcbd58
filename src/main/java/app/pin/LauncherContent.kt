package app.pin

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import app.solterio.DocumentPasswordDialog
import app.pininfo.NfcStatusDialog
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

@Composable
fun LauncherContent(
    launcher: SignplySdkDniLauncher,
    state: SignplySdkDniState,
    paddingValues: PaddingValues
) {
    // Each dialog flag is checked on its own, so several dialogs can be on screen at once if
    // several flags are true.
    if (state.showDocumentPasswordDialog) {
        DocumentPasswordDialog(
            documentPassword = state.documentPassword,
            onConfirm = LaunchDniCallback(launcher = launcher),
            onDismiss = CancelDniCallback(launcher = launcher),
            onTextChange = ErrorDniCallback(launcher = launcher),
            attemptsDocumentPassword = state.attemptsDocumentPassword
        )
    }

    if (state.showInfoDialog) {
        NfcStatusDialog(
            nfcDisabled = launcher.nfcAdapter?.isEnabled?.not() ?: false,
            onNfcSettingsTap = NfcSettingsCallback(launcher = launcher)
        )
    }

    if (state.insertPinDialog) {
        AlertDialog(
            onDismissRequest = EmptyUnitCallback,
            confirmButton = SignatureComposables.signatureLambda7,
            dismissButton = { LauncherActionButton(launcher = launcher) },
            title = SignatureComposables.signatureLambda9,
            text = { LauncherEventContent(launcher = launcher, state = state) }
        )
    }

    if (state.signWithDniDialog) {
        AlertDialog(
            onDismissRequest = SignWithDniDismissCallback,
            confirmButton = SignatureComposables.signatureLambda10,
            dismissButton = { CancelButton(launcher = launcher) },
            title = SignatureComposables.signatureLambda12,
            text = { ConfirmDialogCallback(launcher = launcher, state = state) },
        )
    }

    val viewModel = SignplySdkDniLauncher.getViewModel(launcher)

    // The PDF screen is always composed, even while a dialog is showing, and its events go to the
    // launcher's view model.
    SignplySdkDniLauncherScreen(
        pdfView = launcher.pdfView,
        state = state,
        paddingValues = paddingValues,
        onEvent = PdfViewCallback(
            vm = viewModel
        )
    )
}
