/*
 * Shows the DNIe signing screen and lays dialogs over it, each one picked by its own boolean flag
 * in SignplySdkDniState. Each flag is tested on its own, so more than one dialog can be open at a
 * time. User actions in the dialogs become events sent to the launcher's view model, and the state
 * they change drives the next recomposition.
 */
package app.pin

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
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
    if (state.showDocumentPasswordDialog) {
        // The attemptsDocumentPassword value from state is passed as the dialog's label resource.
        DocumentPasswordDialog(
            password = state.documentPassword,
            onConfirmClick = { launcher.viewModel.onEvent(ConfirmSignEvent) },
            onDismissClick = { launcher.viewModel.onEvent(OnDocumentPasswordDialogDismiss.instance) },
            onPasswordChanged = { launcher.viewModel.onEvent(OnDocumentPasswordChanged(it)) },
            labelRes = state.attemptsDocumentPassword
        )
    }

    if (state.showInfoDialog) {
        NfcStatusDialog(
            nfcDisabled = launcher.nfcAdapter?.isEnabled?.not() ?: false,
            onNfcSettingsTap = { launcher.viewModel.onEvent(InfoDialogDismissEvent) }
        )
    }

    if (state.insertPinDialog) {
        // The confirm slot is left empty, so the retry button in the dismiss slot is the dialog's
        // only action.
        AlertDialog(
            onDismissRequest = EmptyUnitCallback,
            confirmButton = {},
            dismissButton = { RetrySignButton(launcher = launcher) },
            title = { Text("Introduce el PIN del DNIe") },
            text = { LauncherEventContent(launcher = launcher, state = state) }
        )
    }

    if (state.signWithDniDialog) {
        AlertDialog(
            onDismissRequest = EmptyUnitCallback,
            confirmButton = {},
            dismissButton = { CancelButton(launcher = launcher) },
            title = { Text("Firma con DNIe") },
            text = { ReadDniScreen(state = state, onEvent = launcher.viewModel::onEvent) },
        )
    }

    // Screen events go through the view model returned by getViewModel, while the dialogs above
    // use launcher.viewModel directly.
    val viewModel = SignplySdkDniLauncher.getViewModel(launcher)

    SignplySdkDniLauncherScreen(
        pdfView = launcher.pdfView,
        state = state,
        paddingValues = paddingValues,
        onEvent = viewModel::onEvent
    )
}
