/*
 * Draws the outlined info icon; unlike the other icon objects here, it sets a content description,
 * so screen readers announce it.
 */
package app.pin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object InfoIconLambda {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = "info",
        )
    }
}
