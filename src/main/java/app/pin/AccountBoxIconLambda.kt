/*
 * Draws the filled account-box icon from the default Material set, with no content description so
 * accessibility services skip it.
 */
package app.pin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object AccountBoxIconLambda {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.AccountBox,
            contentDescription = null,
        )
    }
}
