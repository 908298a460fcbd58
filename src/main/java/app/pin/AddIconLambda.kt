/*
 * Draws the default filled plus icon with no content description; callers invoke the object like a
 * function inside a composable.
 */
package app.pin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object AddIconLambda {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
        )
    }
}
