package app.pininfo

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The PIN information dialog: the NFC tip (when NFC is off), the PIN note and the vibration hint.
 * Its button and an outside tap both call onNfcSettingsTap.
 */
@Composable
fun NfcStatusDialog(nfcDisabled: Boolean, onNfcSettingsTap: () -> Unit) {
    AlertDialog(
        onDismissRequest = PinInfoDismissAction(onNfcSettingsTap),
        confirmButton = { PinInfoConfirmButton(onNfcSettingsTap).Content() },
        title = { Text("Información") },
        text = { LazyColumn(content = PinInfoLazyColumnContent(nfcDisabled)) }
    )
}
