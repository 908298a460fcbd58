/*
 * Renders one extended floating action button whose text, icon and click action switch on the
 * shared state's showSignatureBox flag. Texts and icons come from LauncherComposables, and clicks
 * reach the launcher's view model.
 */
package app.pin

import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.runtime.Composable
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class ExtendedFabLambda(
    val launcher: SignplySdkDniLauncher,
    val state: SignplySdkDniState,
) {
    @Composable
    operator fun invoke() {
        // Until the signature box is shown the button positions it; afterwards it signs the document.
        if (!state.showSignatureBox) {
            ExtendedFloatingActionButton(
                text = LauncherComposables.positionFabText,
                icon = LauncherComposables.positionFabIcon,
                onClick = OnFabClickAction(launcher),
            )
        } else {
            // Each composition creates a fresh action object, which holds only the launcher
            // reference.
            ExtendedFloatingActionButton(
                text = LauncherComposables.signFabText,
                icon = LauncherComposables.signFabIcon,
                onClick = OnPdfFabClickAction(launcher),
            )
        }
    }
}
