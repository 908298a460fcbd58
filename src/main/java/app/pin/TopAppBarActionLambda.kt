/*
 * Fills the top app bar's action slot with one icon button whose click runs InfoClickAction.
 */
package app.pin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class TopAppBarActionLambda(
    val launcher: SignplySdkDniLauncher,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        IconButton(
            onClick = InfoClickAction(launcher),
            content = LauncherComposables.actionButtonContent,
        )
    }
}
