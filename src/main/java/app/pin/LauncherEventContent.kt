/*
 * Shows AddPinDniScreen for the given state, passing the launcher view model's onEvent as the
 * screen's event handler.
 */
package app.pin

import androidx.compose.runtime.Composable
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

@Composable
fun LauncherEventContent(state: SignplySdkDniState, launcher: SignplySdkDniLauncher) {
    AddPinDniScreen(
        state = state,
        onEvent = launcher.viewModel::onEvent
    )
}
