/*
 * Shows the launcher activity's title on a single line, ending in an ellipsis when it does not
 * fit.
 */
package app.pin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

@Composable
internal fun TitleTextComposable(
    launcher: SignplySdkDniLauncher
) {
    Text(launcher.title.toString(), overflow = TextOverflow.Ellipsis, maxLines = 1)
}
