/*
 * Shows a "Reintentar firma" text button in 16 sp type; tapping it passes RetryEvent to the
 * launcher view model's onEvent.
 */
package app.pin

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

@Composable
fun RetrySignButton(launcher: SignplySdkDniLauncher) {
    TextButton(
        onClick = { launcher.viewModel.onEvent(RetryEvent) },
        content = { Text("Reintentar firma", fontSize = 16.sp) }
    )
}
