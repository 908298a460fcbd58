/*
 * Draws the standard close icon with a fixed accessibility description; the object is called like
 * a composable function.
 */
package app.pin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object CloseIconComposable {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close document"
        )
    }
}
