/*
 * A composable function object that draws a close icon button whose click runs BackPressHandler
 * for the given launcher; the icon has a null content description.
 */
package app.pin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class NavigationIconLambda(private val launcher: SignplySdkDniLauncher) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = BackPressHandler(launcher)) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
    }
}
