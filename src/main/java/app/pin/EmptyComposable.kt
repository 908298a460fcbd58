/*
 * A composable that draws nothing, for use as empty content.
 */
package app.pin

import androidx.compose.runtime.Composable

internal object EmptyComposable {
    @Composable
    operator fun invoke() { }
}
