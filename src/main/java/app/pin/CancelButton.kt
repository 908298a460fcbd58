/*
 * Shows a text button labelled "Cancelar" that sends CancelEvent to the launcher's view model when
 * tapped.
 */
package app.pin

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

@Composable
fun CancelButton(launcher: SignplySdkDniLauncher) {
    TextButton(onClick = { launcher.viewModel.onEvent(CancelEvent) }) {
        Text("Cancelar")
    }
}
